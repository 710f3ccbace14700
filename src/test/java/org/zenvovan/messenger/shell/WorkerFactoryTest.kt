/*
 * Checks that the worker factory in the application's own WorkManager configuration builds
 * InboxSyncWorker and OutboxWorker by class name, using parameters built from that same
 * configuration.
 */
package org.zenvovan.messenger.shell

import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.feature.messaging.engine.InboxSyncWorker
import org.zenvovan.messenger.feature.messaging.engine.OutboxWorker
import org.zenvovan.messenger.start.StandInRunner

@RunWith(StandInRunner::class)
class WorkerFactoryTest {

    @Test
    fun theAppsWorkManagerConfigurationBuildsBothWorkers() {
        val configuration = app.workManagerConfiguration
        // Random id, empty input, no tags, and attempt and generation 0. Both updaters throw, so
        // building a worker must not report progress or ask for foreground.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            configuration.executor, Dispatchers.Default, WorkManagerTaskExecutor(configuration.taskExecutor),
            configuration.workerFactory,
            ProgressUpdater { _, _, _ -> error("not used") },
            ForegroundUpdater { _, _, _ -> error("not used") },
        )
        // createWorker, not the reflective fallback: only the Hilt factory can build these.
        assertTrue(configuration.workerFactory.createWorker(app, InboxSyncWorker::class.java.name, params) is InboxSyncWorker)
        // A null or differently typed result from createWorker fails the is check.
        assertTrue(configuration.workerFactory.createWorker(app, OutboxWorker::class.java.name, params) is OutboxWorker)
    }
}
