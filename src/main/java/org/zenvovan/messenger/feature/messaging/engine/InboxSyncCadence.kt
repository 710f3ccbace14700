package org.zenvovan.messenger.feature.messaging.engine

/**
 * Delay between two background inbox passes (see InboxSyncWorker.scheduleNext). A device that is
 * battery-constrained polls less often; both delays are spread by [PollingJitter] so that many
 * devices do not poll the gateway in step.
 */
object InboxSyncCadence {
    /** Base delay between passes on a device with no battery constraint: one minute. */
    const val BASE_DELAY_MILLIS = 60_000L

    /** Base delay while in power-save mode or low on battery: fifteen minutes. */
    const val BATTERY_CONSTRAINED_DELAY_MILLIS = 15L * 60_000L

    fun nextDelayMillis(batteryConstrained: Boolean): Long =
        PollingJitter.jitteredDelayMillis(
            if (batteryConstrained) BATTERY_CONSTRAINED_DELAY_MILLIS else BASE_DELAY_MILLIS,
        )
}
