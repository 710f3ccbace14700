/*
 * Syncs one gateway page per topic into the decrypt pipeline and keeps a per-topic cursor in the
 * cursor store. Each call starts the pipeline, reads the stored cursor and fetches a page with it.
 * It turns each DTO into a candidate, offers it and tallies the result, and writes the page's next
 * cursor only once the whole page has gone through.
 */
package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import org.zenvovan.messenger.core.network.GatewayApiService

/**
 * One-pass inbox loop: read the cursor for `topic`, pull a gateway messages page,
 * offer every envelope through [DecryptPipeline], and only advance the cursor after
 * the page has been handed to the pipeline.
 */
class InboxSyncService @Inject constructor(
    private val gateway: GatewayApiService,
    private val cursors: MessagingCursorStore,
    private val pipeline: DecryptPipeline,
) {

    sealed interface SyncOutcome {
        data class Synced(
            val topic: String,
            val offered: Int,
            val skipped: Int,
            val duplicates: Int,
            val gatewayDuplicates: Int,
            val payloadDuplicates: Int,
            val invalidPayloads: Int,
            val nextCursor: String?,
        ) : SyncOutcome

        data class Failed(val cause: Throwable) : SyncOutcome
    }

    /**
     * A gateway exception, or an offer that cannot advance the cursor, returns Failed without
     * writing the cursor, so the next call fetches the same page again. Envelopes offered before
     * the failing one have already reached the pipeline.
     */
    suspend fun sync(topic: String): SyncOutcome {
        pipeline.start()
        val cursor = cursors.read(topic)
        // Only the gateway call is guarded; an exception from cursors.read propagates to the
        // caller.
        val page = try {
            gateway.messages(topic, cursor)
        } catch (e: Exception) {
            return SyncOutcome.Failed(e)
        }

        var offered = 0
        var skipped = 0
        var duplicates = 0
        var gatewayDuplicates = 0
        var payloadDuplicates = 0
        var invalidPayloads = 0
        for (dto in page.messages) {
            val candidate = DecryptPipeline.candidateFromDto(dto, topicForCandidate(topic))
            // A DTO that yields no candidate is counted as skipped and does not stop the page.
            if (candidate == null) {
                skipped += 1
                continue
            }
            val result = pipeline.offer(candidate)
            // A result that cannot advance the cursor is expected to be a failure.
            if (!result.advancesCursor) {
                return SyncOutcome.Failed((result as DecryptPipeline.OfferResult.Failed).cause)
            }
            // For example, a page with one payload-key duplicate and one invalid payload gives
            // offered 2, duplicates 1, payloadDuplicates 1 and invalidPayloads 1.
            offered += 1
            when (result) {
                is DecryptPipeline.OfferResult.Duplicate -> {
                    duplicates += 1
                    when (result.kind) {
                        DecryptPipeline.DuplicateKind.GATEWAY_MESSAGE_ID -> gatewayDuplicates += 1
                        DecryptPipeline.DuplicateKind.PAYLOAD_DEDUPE_KEY -> payloadDuplicates += 1
                        // UNKNOWN duplicates raise duplicates but neither sub-count, so duplicates
                        // can exceed gatewayDuplicates plus payloadDuplicates.
                        DecryptPipeline.DuplicateKind.UNKNOWN -> Unit
                    }
                }
                is DecryptPipeline.OfferResult.Invalid -> invalidPayloads += 1
                else -> Unit
            }
        }

        val nextCursor = page.nextCursor
        // A null nextCursor leaves the stored cursor unchanged.
        if (nextCursor != null) cursors.write(topic, nextCursor)
        return SyncOutcome.Synced(
            topic = topic,
            offered = offered,
            skipped = skipped,
            duplicates = duplicates,
            gatewayDuplicates = gatewayDuplicates,
            payloadDuplicates = payloadDuplicates,
            invalidPayloads = invalidPayloads,
            nextCursor = nextCursor,
        )
    }

    /**
     * Topics run one after another in iteration order, and a Failed outcome does not stop the
     * remaining topics.
     */
    suspend fun syncAll(topics: Collection<String>): List<SyncOutcome> =
        topics.map { sync(it) }

    /**
     * The DM inbox topic becomes a null candidate topic; every other topic is passed through
     * unchanged.
     */
    private fun topicForCandidate(topic: String): String? = if (topic == MessagingConstants.DM_INBOX_TOPIC) null else topic
}
