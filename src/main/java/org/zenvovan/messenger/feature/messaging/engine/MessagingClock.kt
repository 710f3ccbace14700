package org.zenvovan.messenger.feature.messaging.engine

/**
 * Time source for the messaging stores. Injected (rather than calling
 * System.currentTimeMillis() inline) so tests can assert exact
 * updated-at values.
 */
interface MessagingClock {
    /**
     * Seconds since the Unix epoch, stored as updatedAtEpochSeconds.
     */
    fun nowEpochSeconds(): Long
}
