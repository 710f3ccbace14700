/*
 * Starts ActiveChatService through ActiveChatController, takes the start intent Robolectric
 * recorded, and builds the service from it. The test checks the foreground notification's title,
 * text and single stop action. It then feeds the stop action's own intent back to the same
 * instance and checks that the service stops itself and the notification is removed.
 */
package org.zenvovan.messenger.shell

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.zenvovan.messenger.R
import org.zenvovan.messenger.app
import org.zenvovan.messenger.service.chat.ActiveChatController
import org.zenvovan.messenger.service.chat.ActiveChatService
import org.zenvovan.messenger.start.StandInRunner

@RunWith(StandInRunner::class)
class ActiveChatServiceTest {

    @Test
    fun startsInTheForegroundWithItsNotificationAndTheStopActionEndsIt() {
        ActiveChatController(app).start("lobby")
        // Robolectric records the start intent instead of starting the service, so the test
        // creates the service from it.
        val started = shadowOf(app).nextStartedService
        // Start flags 0 and startId 1.
        val service = Robolectric.buildService(ActiveChatService::class.java, started).create().startCommand(0, 1).get()

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val notification = shadowOf(service).lastForegroundNotification
        // Exactly one notification is posted, the foreground one.
        assertEquals(1, notifications.allNotifications.size)
        assertEquals(app.getString(R.string.active_chat_notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.active_chat_notification_text, "lobby"), notification.extras.getString(Notification.EXTRA_TEXT))
        val stop = notification.actions.single()
        assertEquals(app.getString(R.string.active_chat_notification_stop), stop.title)

        // The stop action's intent comes back to the same service instance.
        service.onStartCommand(shadowOf(stop.actionIntent).savedIntent, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
