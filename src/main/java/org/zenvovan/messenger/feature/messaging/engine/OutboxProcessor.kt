/*
 * Empties the outbox by repeatedly claiming rows that are ready at the clock's current time,
 * handing each row to the submitter and counting the outcomes into a DrainResult. A drain ends on
 * an empty claim or after a batch with a retryable failure, both with hasMore false, or when the
 * batch cap is reached.
 */
package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject

import org.zenvovan.messenger.core.db.OutboxPolicy
import org.zenvovan.messenger.core.db.dao.OutboxDao

/**
 * Claims ready outbox rows in batches and submits each of them. A retryable failure ends the
 * drain once the current batch has been submitted.
 */
class OutboxProcessor @Inject constructor(
    private val outboxDao: OutboxDao,
    private val submitter: OutboxSubmitter,
    private val clock: MessagingClock,
) {
    data class DrainResult(
        val sent: Int,
        val rejected: Int,
        val failed: Int,
        val retryable: Int,
        val hasMore: Boolean,
    ) {
        val hasRetryable: Boolean
            get() = retryable > 0
    }

    suspend fun drain(): DrainResult {
        var sent = 0
        var rejected = 0
        var failed = 0
        var retryable = 0
        var hasMore = false
        repeat(MAX_BATCHES_PER_DRAIN) { batchIndex ->
            val batch = outboxDao.claimReady(limit = OutboxPolicy.CLAIM_BATCH, nowEpochSeconds = clock.nowEpochSeconds())
            if (batch.isEmpty()) return DrainResult(sent, rejected, failed, retryable, false)
            for (item in batch) {
                when (val outcome = submitter.submit(item)) {
                    is OutboxSubmitter.Outcome.Sent -> sent++
                    is OutboxSubmitter.Outcome.Rejected -> rejected++
                    is OutboxSubmitter.Outcome.Failed -> if (outcome.retryable) retryable++ else failed++
                }
            }
            // This returns right after the first batch that contains a retryable failure, and
            // hasMore stays false.
            if (retryable > 0) return DrainResult(sent, rejected, failed, retryable, false)
            // True only on the last allowed pass (index 7 of 8). Eight non-empty batches report
            // hasMore even if the eighth claim took the last ready row.
            hasMore = batchIndex == MAX_BATCHES_PER_DRAIN - 1
        }
        return DrainResult(sent, rejected, failed, retryable, hasMore)
    }

    private companion object {
        /**
         * Bounds one drain to at most eight claims, so at most 8 × CLAIM_BATCH submits.
         */
        const val MAX_BATCHES_PER_DRAIN = 8
    }
}
