package org.zenvovan.messenger.engine

import android.os.Looper
import androidx.room.RoomDatabase
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.crypto.SmsgKeyVault
import org.zenvovan.messenger.core.db.OmegaDatabase
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.dao.RoomsDao
import org.zenvovan.messenger.core.network.GatewayApiService
import org.zenvovan.messenger.feature.messaging.engine.DecryptPipeline
import org.zenvovan.messenger.feature.messaging.engine.InboxSyncService

/*
 * The booted app's own singletons, as Hilt injected them into its MessagingEngine. The component
 * offers no accessor for them, so they are read from the engine's (and its collaborators')
 * constructor fields by type.
 */

inline fun <reified T> Any.injected(): T =
    javaClass.declaredFields.single { T::class.java.isAssignableFrom(it.type) }
        .apply { isAccessible = true }
        .get(this) as T

val roomsDao: RoomsDao get() = app.messagingEngine.injected()
val outboxDao: OutboxDao get() = app.messagingEngine.injected()
val messagesDao: MessagesDao get() = app.messagingEngine.injected()
val database: OmegaDatabase get() = messagesDao.injected<RoomDatabase>() as OmegaDatabase
val gateway: GatewayApiService get() = app.messagingEngine.injected<InboxSyncService>().injected()
val keyVault: SmsgKeyVault get() = app.messagingEngine.injected<DecryptPipeline>().injected()

/** The current value of a Room flow. */
fun <T> Flow<T>.now(): T = runBlocking { first() }

/** Waits for [condition], letting the main looper run in between. */
fun awaitTrue(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) fail("timed out waiting: $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Runs one pass of the worker [W] as WorkManager starts it: built by the app's HiltWorkerFactory
 * (the factory of OmegaApplication.workManagerConfiguration) with real WorkerParameters, then
 * doWork. The run is not left to WorkManager: its singleton outlives the test's app in Robolectric's
 * sandbox, and its network constraint is never met there.
 */
inline fun <reified W : CoroutineWorker> runWorker(): ListenableWorker.Result {
    val config = app.workManagerConfiguration
    val params = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        config.executor, config.workerCoroutineContext, WorkManagerTaskExecutor(config.taskExecutor), config.workerFactory,
        { _, _, _ -> error("no progress updates") }, { _, _, _ -> error("no foreground") },
    )
    val worker = app.workerFactory.createWorker(app, W::class.java.name, params) as W
    return runBlocking { worker.doWork() }
}
