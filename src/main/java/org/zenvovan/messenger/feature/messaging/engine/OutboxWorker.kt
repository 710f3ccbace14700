/*
 * Drains the outbox in the background while a network connection is available. doWork runs the
 * processor once. If some items can be retried it asks for a backoff retry. If items remain, it
 * appends another run, and input data carries the chain depth that caps this.
 */
package org.zenvovan.messenger.feature.messaging.engine

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

@HiltWorker
class OutboxWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val processor: OutboxProcessor,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val chainDepth = inputData.getInt(KEY_CHAIN_DEPTH, 0)
        val outcome = processor.drain()
        // Retry wins: when retryable items remain, no follow-up is chained and backoff reruns this
        // same request.
        if (outcome.hasMore && !outcome.hasRetryable) {
            // Depths 0 through 16 may each run, so one chain does at most 17 drains before ending
            // as a failure.
            if (chainDepth >= MAX_CHAIN_DEPTH) {
                return Result.failure(workDataOf(KEY_CHAIN_DEPTH to chainDepth))
            }
            enqueue(WorkManager.getInstance(applicationContext), chainDepth + 1)
        }
        return if (outcome.hasRetryable) Result.retry() else Result.success()
    }

    companion object {
        const val UNIQUE_NAME = "omega.messaging.outbox"
        private const val KEY_CHAIN_DEPTH = "chain_depth"
        private const val MAX_CHAIN_DEPTH = 16

        fun ensureScheduled(workManager: WorkManager) {
            workManager.enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.KEEP,
                request(chainDepth = 0),
            )
        }

        fun enqueue(
            workManager: WorkManager,
            chainDepth: Int = 0,
        ) {
            workManager.enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request(chainDepth),
            )
        }

        private fun request(chainDepth: Int): OneTimeWorkRequest {
            return OneTimeWorkRequestBuilder<OutboxWorker>()
                .setInputData(workDataOf(KEY_CHAIN_DEPTH to chainDepth))
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.SECONDS)
                .build()
        }
    }
}
