package org.zenvovan.messenger.service.chat

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * Starts and stops ActiveChatService, which keeps an open chat's topic synced in the foreground.
 */
class ActiveChatController(private val context: Context) {

    fun start(topic: String? = null) {
        val intent = Intent(context, ActiveChatService::class.java)
            .putExtra(ActiveChatService.EXTRA_TOPIC, topic)
        ContextCompat.startForegroundService(context, intent)
    }

    fun stop() {
        context.stopService(Intent(context, ActiveChatService::class.java))
    }
}
