package org.zenvovan.messenger.feature.messaging.engine

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Background inbox sync: one pass over the background snapshot of the
 * subscribed topics per run.
 *
 * Runs as a chain of one-shot requests rather than a periodic request: each
 * successful run re-enqueues itself (see [scheduleNext]) after
 * [InboxSyncCadence.nextDelayMillis]. A failed pass is retried with
 * exponential backoff instead.
 */
@HiltWorker
class InboxSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val syncService: InboxSyncService,
    private val topics: SubscribedTopics,
    private val decryptPipeline: DecryptPipeline,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Make sure the decrypt pipeline is running so messages ingested
        // below are picked up.
        decryptPipeline.start()
        val results = syncService.syncAll(topics.backgroundSnapshot())
        // One failed topic retries the whole pass, so topics that already succeeded are synced
        // again. No next pass is chained until a run succeeds. An empty result list counts as
        // success.
        return if (results.any { it is InboxSyncService.SyncOutcome.Failed }) {
            // Exponential backoff, see request().
            Result.retry()
        } else {
            // Keep the loop alive: schedule the next pass on the
            // battery-aware cadence.
            scheduleNext(applicationContext, WorkManager.getInstance(applicationContext))
            // Because the next pass was appended, it starts only after this result is recorded.
            Result.success()
        }
    }

    companion object {
        const val UNIQUE_NAME = "omega.messaging.inbox.loop"

        /*
         * Name of the work scheduled by older installs; it is cancelled
         * before the chain is (re)started. Cancelling an absent name is a
         * no-op.
         */
        private const val LEGACY_PERIODIC_NAME = "omega.messaging.inbox"

        /**
         * Keeps an already-running/queued loop (it re-enqueues itself after
         * every success), and schedules a fresh one otherwise.
         */
        fun schedule(context: Context, workManager: WorkManager) {
            // Cancel the legacy name first so the old work and this chain never run side by side.
            workManager.cancelUniqueWork(LEGACY_PERIODIC_NAME)
            workManager.enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.KEEP,
                request(context),
            )
        }

        /**
         * Kick an immediate pass, expedited when quota allows.
         *
         * APPEND_OR_REPLACE chains the kick after a pass that is already
         * queued or running, and replaces a chain that has finished or failed.
         */
        fun kick(context: Context, workManager: WorkManager) {
            workManager.cancelUniqueWork(LEGACY_PERIODIC_NAME)
            workManager.enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request(context, initialDelayMillis = 0, expedited = true),
            )
        }

        /** Stop the loop. */
        fun cancel(workManager: WorkManager) {
            workManager.cancelUniqueWork(UNIQUE_NAME)
            workManager.cancelUniqueWork(LEGACY_PERIODIC_NAME)
        }

        /**
         * Chain the next pass [InboxSyncCadence.nextDelayMillis] from now
         * (battery-aware). The worker calls this after a successful pass.
         */
        private fun scheduleNext(context: Context, workManager: WorkManager) {
            // APPEND_OR_REPLACE is needed here because this runs from inside the still-running
            // pass. KEEP would see that running work and drop the request, which would end the
            // loop.
            workManager.enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request(context),
            )
        }

        private fun request(
            context: Context,
            initialDelayMillis: Long? = null,
            expedited: Boolean = false,
        ): OneTimeWorkRequest {
            // Battery state is sampled when the request is built, not when it runs. Both the delay
            // and the battery constraint reflect the state at enqueue time.
            val batteryConstrained = isBatteryConstrained(context)
            // WorkManager raises backoff delays below its 10-second minimum to that minimum, so
            // the 5 seconds below takes effect as 10.
            val builder = OneTimeWorkRequestBuilder<InboxSyncWorker>()
                .setInitialDelay(
                    initialDelayMillis ?: InboxSyncCadence.nextDelayMillis(batteryConstrained),
                    TimeUnit.MILLISECONDS,
                )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        // Only require battery-not-low when the device is
                        // already battery-constrained.
                        .setRequiresBatteryNotLow(batteryConstrained)
                        .build(),
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.SECONDS)
            // Only kick() asks for expedited work. When the expedited quota is used up, the
            // request still runs as ordinary work. Before Android 12 expedited work runs as a
            // foreground service, which needs foreground info this worker does not give.
            if (expedited && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return builder.build()
        }

        /**
         * True when power-save mode is on or the battery capacity is at or
         * below [LOW_BATTERY_THRESHOLD_PERCENT]. Read at every (re)schedule.
         */
        private fun isBatteryConstrained(context: Context): Boolean {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            if (powerManager?.isPowerSaveMode == true) return true
            val batteryManager =
                context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            val capacity = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            // A negative capacity, or one above the threshold, falls through to the broadcast
            // check below.
            if (capacity != null && capacity in 0..LOW_BATTERY_THRESHOLD_PERCENT) return true
            // Fallback for devices where the BatteryManager property is unavailable.
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?: return false
            // Passing a null receiver returns the sticky battery broadcast without registering
            // anything.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (level < 0 || scale <= 0) return false
            // Integer division truncates. For example, level 31 with scale 200 gives 3100 / 200 =
            // 15, which counts as constrained.
            return level * 100 / scale <= LOW_BATTERY_THRESHOLD_PERCENT
        }

        /** Battery percentage at or below which the device counts as constrained. */
        private const val LOW_BATTERY_THRESHOLD_PERCENT = 15
    }
}
