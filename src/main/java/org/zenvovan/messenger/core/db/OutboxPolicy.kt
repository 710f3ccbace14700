package org.zenvovan.messenger.core.db

/**
 * Each batch scans up to 16 × 4 = 64 candidate rows and claims at most 16.
 */
internal object OutboxPolicy {
    /** Delivery attempts allowed per outbox row. */
    const val MAX_DELIVERY_ATTEMPTS = 8

    /** Base of the capped retry backoff, in seconds. */
    const val RETRY_BACKOFF_BASE_SECONDS = 5L

    /** Upper bound on the inter-retry gap, in seconds. */
    const val RETRY_BACKOFF_CAP_SECONDS = 600L

    /** A row left in the sending state this long is considered stale. */
    const val STALE_SENDING_TIMEOUT_SECONDS = 600L

    /** Maximum rows claimed per batch. */
    const val CLAIM_BATCH = 16

    /** Multiplier on [CLAIM_BATCH] for the candidate rows scanned per batch. */
    const val CLAIM_SCAN_MULTIPLIER = 4
}
