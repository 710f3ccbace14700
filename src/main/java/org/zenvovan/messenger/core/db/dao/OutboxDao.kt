/*
 * Keeps a persistent send queue in the outbox table and hands out batches of rows for delivery.
 * claimReady reads an ordered window of candidates and filters it in memory for retry limit,
 * backoff and stale SENDING leases. It then flips the chosen rows to SENDING in one transaction
 * and returns only the rows now in that state. hasReadyWork runs the same filtering without
 * claiming anything, and updateStatus stamps the attempt time that backoff and leases are measured
 * from.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import org.zenvovan.messenger.core.db.OutboxPolicy
import org.zenvovan.messenger.core.db.entity.OutboxEntity

@Dao
abstract class OutboxDao {
    /**
     * REPLACE means that enqueuing a row whose primary key already exists discards the stored row,
     * including its status and retry count, and writes the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun enqueue(item: OutboxEntity)

    @Query("SELECT * FROM outbox ORDER BY createdAtEpochSeconds")
    abstract suspend fun pending(): List<OutboxEntity>

    @Query("SELECT * FROM outbox ORDER BY createdAtEpochSeconds DESC")
    abstract fun observeAll(): Flow<List<OutboxEntity>>

    @Query("SELECT * FROM outbox WHERE transport = 'dm' ORDER BY createdAtEpochSeconds DESC")
    abstract fun observeDirectOutbox(): Flow<List<OutboxEntity>>

    /**
     * Oldest rows come first. Within one second, rows with a sender address come before those
     * without, grouped by sender and ordered by sequence, with id as the final tiebreak so the
     * order is stable.
     */
    @Query(
        "SELECT * FROM outbox " +
            "WHERE status = 'SENDING' " +
            "OR (status = 'PENDING' AND retryCount < 8) " +
            "OR (status = 'FAILED' AND retryCount < 8) " +
            "ORDER BY createdAtEpochSeconds ASC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, senderSequence ASC, id ASC " +
            "LIMIT :limit",
    )
    /**
     * Returns a superset of the ready rows: SENDING rows are included whatever their lease age,
     * and FAILED rows whatever their backoff, so callers must filter the result with isReady.
     */
    protected abstract suspend fun claimCandidates(limit: Int): List<OutboxEntity>

    @Query("SELECT * FROM outbox WHERE id IN (:ids)")
    protected abstract suspend fun findByIds(ids: List<String>): List<OutboxEntity>

    /**
     * The WHERE clause repeats the status and lease test, so a row whose state changed after the
     * candidate read is left untouched; backoff is not checked here. Each matched row has its
     * retryCount incremented, and retryDelaySeconds later reads that count.
     */
    @Query(
        "UPDATE outbox " +
            "SET status = 'SENDING', retryCount = retryCount + 1, lastAttemptEpochSeconds = :nowEpochSeconds " +
            "WHERE id IN (:ids) " +
            "AND ((status = 'SENDING' AND (lastAttemptEpochSeconds IS NULL OR lastAttemptEpochSeconds <= :staleBeforeEpochSeconds)) " +
            "OR status = 'PENDING' " +
            "OR status = 'FAILED')",
    )
    protected abstract suspend fun markSending(
        ids: List<String>,
        nowEpochSeconds: Long,
        staleBeforeEpochSeconds: Long,
    ): Int

    @Transaction
    open suspend fun claimReady(
        limit: Int,
        nowEpochSeconds: Long,
    ): List<OutboxEntity> {
        // SQLite treats a negative LIMIT as no limit, so this guard also keeps a bad argument from
        // scanning the whole queue.
        if (limit <= 0) {
            return emptyList()
        }
        // SENDING items whose last attempt is at or before this point are treated as abandoned.
        val staleBeforeEpochSeconds = nowEpochSeconds - OutboxSendingLeaseSeconds
        // The window is widened because rows still in backoff or holding a live lease are dropped
        // in memory. For example, a limit of 10 with a multiplier of 4 reads 40 rows and keeps the
        // first 10 ready ones in query order.
        val ids = claimCandidates(limit * OutboxClaimCandidateMultiplier)
            .asSequence()
            .filter { it.retryCount < OutboxMaxRetryCount }
            .filter { isReady(it, nowEpochSeconds, staleBeforeEpochSeconds) }
            .take(limit)
            .map { it.id }
            .toList()
        if (ids.isEmpty()) {
            return emptyList()
        }
        // The returned row count is not used; the status re-read below decides what was claimed.
        markSending(ids, nowEpochSeconds, staleBeforeEpochSeconds)
        // Only items that were actually switched to SENDING are handed out.
        return findByIds(ids)
            .filter { it.status == DeliveryStatusSending }
    }

    /**
     * Probes a fixed window of CLAIM_BATCH times the multiplier rows, so a ready row queued behind
     * that many older rows that are not ready is not seen.
     */
    @Transaction
    open suspend fun hasReadyWork(nowEpochSeconds: Long): Boolean {
        val staleBeforeEpochSeconds = nowEpochSeconds - OutboxSendingLeaseSeconds
        return claimCandidates(OutboxReadyProbeLimit)
            .asSequence()
            .filter { it.retryCount < OutboxMaxRetryCount }
            .any { isReady(it, nowEpochSeconds, staleBeforeEpochSeconds) }
    }

    /**
     * Also overwrites lastAttemptEpochSeconds, so marking a row FAILED starts its backoff from
     * nowEpochSeconds.
     */
    @Query(
        "UPDATE outbox SET status = :status, lastAttemptEpochSeconds = :nowEpochSeconds WHERE id = :id",
    )
    abstract suspend fun updateStatus(
        id: String,
        status: String,
        nowEpochSeconds: Long,
    )

    @Query("DELETE FROM outbox WHERE id = :id")
    abstract suspend fun delete(id: String)

    @Query("DELETE FROM outbox WHERE status = 'SENT'")
    abstract suspend fun clearSent()

    /**
     * A SENDING row with no recorded attempt counts as stale, and a PENDING row is always ready. A
     * FAILED row is ready once its last attempt plus the delay for its retryCount has passed, and
     * any other status, SENT included, is never ready.
     */
    private fun isReady(
        item: OutboxEntity,
        nowEpochSeconds: Long,
        staleBeforeEpochSeconds: Long,
    ): Boolean =
        when (item.status) {
            DeliveryStatusSending ->
                item.lastAttemptEpochSeconds?.let { it <= staleBeforeEpochSeconds } ?: true

            DeliveryStatusPending -> true
            DeliveryStatusFailed -> {
                val lastAttempt = item.lastAttemptEpochSeconds
                // For example, a FAILED row with retryCount 3 that was last tried at 1000 waits 4
                // times the base delay; with a base of 5 it becomes ready at 1020.
                lastAttempt == null || lastAttempt + retryDelaySeconds(item.retryCount) <= nowEpochSeconds
            }

            else -> false
        }

    // Exponential backoff: 5s doubled per previous attempt, capped at 600s.
    private fun retryDelaySeconds(attemptCount: Int): Long {
        // Each claim increments retryCount, so a row attempted once has a count of 1 and waits
        // exactly the base delay, while a count of 0 waits nothing.
        if (attemptCount <= 0) {
            return 0L
        }
        // Capping the exponent at 30 keeps the shift far below 64, where Long shifts wrap around.
        // The multiplier therefore stays positive, and the product stays within Long range for any
        // base up to 2^33.
        val exponent = minOf(attemptCount - 1, MaxBackoffExponent)
        return minOf(InitialBackoffSeconds * (1L shl exponent), MaxBackoffSeconds)
    }

    /**
     * The status values must match the literals written into the SQL queries above.
     */
    private companion object {
        const val DeliveryStatusPending = "PENDING"
        const val DeliveryStatusSending = "SENDING"
        const val DeliveryStatusFailed = "FAILED"
        const val OutboxMaxRetryCount = OutboxPolicy.MAX_DELIVERY_ATTEMPTS
        const val OutboxClaimCandidateMultiplier = OutboxPolicy.CLAIM_SCAN_MULTIPLIER
        const val OutboxReadyProbeLimit = OutboxPolicy.CLAIM_BATCH * OutboxPolicy.CLAIM_SCAN_MULTIPLIER
        const val OutboxSendingLeaseSeconds = OutboxPolicy.STALE_SENDING_TIMEOUT_SECONDS
        const val InitialBackoffSeconds = OutboxPolicy.RETRY_BACKOFF_BASE_SECONDS
        const val MaxBackoffSeconds = OutboxPolicy.RETRY_BACKOFF_CAP_SECONDS
        const val MaxBackoffExponent = 30
    }
}
