package org.zenvovan.messenger

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.start.StandInRunner

@RunWith(StandInRunner::class)
class AppStartTest {

    @Test
    fun bootInjectsEveryField() {
        val app = ApplicationProvider.getApplicationContext<OmegaApplication>()
        assertNotNull(app.workerFactory)
        assertNotNull(app.messagingEngine)
        assertNotNull(app.appScope)
        assertNotNull(app.connectionRepository)
        assertNotNull(app.daemonConnectionManager)
    }
}
