/*
 * Enqueues one outgoing direct message. It first validates the request and makes sure
 * RecipientDirectory holds a public key for the recipient. Then, in one transaction, it writes an
 * outbox row and an outgoing message row in the recipient's direct conversation. Both rows share
 * one random UUID, timestamp and per-sender sequence number, and the UUID is returned.
 */
package org.zenvovan.messenger.feature.messaging.engine

import java.util.UUID
import javax.inject.Inject
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.core.db.entity.OutboxEntity

class SendDirectMessageUseCase @Inject constructor(
    private val transactions: MessagingTransactionRunner,
    private val outboxDao: OutboxDao,
    private val messagesDao: MessagesDao,
    private val directory: RecipientDirectory,
    private val clock: MessagingClock,
    private val sequenceStore: MessageSequenceStore,
) {

    suspend operator fun invoke(request: SendDirectMessageRequest): String {
        // Plaintext is only required to be non-empty, so whitespace-only text is accepted, while
        // both addresses must contain non-whitespace characters.
        require(request.plaintext.isNotEmpty()) { "refusing to enqueue empty plaintext" }
        require(request.recipientAddress.isNotBlank()) { "recipient address must not be blank" }
        require(request.senderAddress.isNotBlank()) { "sender address must not be blank" }

        // A supplied key is validated and cached before anything is written, so a wrong-length or
        // mismatched key throws and nothing is enqueued.
        if (request.recipientPubKey != null) {
            directory.put(request.recipientAddress, request.recipientPubKey)
        } else {
            // Without a key, one cached by an earlier put must already exist; otherwise an
            // IllegalStateException stops the send.
            check(directory.contains(request.recipientAddress)) {
                "no cached pubkey for ${request.recipientAddress}; pass recipientPubKey"
            }
        }

        // The id serves as the outbox id, the message id and the return value.
        val id = UUID.randomUUID().toString()
        transactions.inTransaction {
            // Time and sequence are read once so that the outbox row, the message row and the
            // dedupe key all carry identical values.
            val now = clock.nowEpochSeconds()
            val sequence = sequenceStore.next(request.senderAddress)
            val dedupeKey = AppMessagePayload.dedupeKey(
                request.senderAddress,
                id,
                now,
                sequence,
            )
            outboxDao.enqueue(
                OutboxEntity(
                    id,
                    request.senderAddress,
                    request.recipientAddress,
                    null,
                    request.plaintext,
                    MessagingConstants.TRANSPORT_DM,
                    OutboxEntity.STATUS_PENDING,
                    0,
                    sequence,
                    now,
                    null,
                ),
            )
            // This write is in the same transaction as the outbox insert, so the message row and
            // its outbox entry are committed together or rolled back together.
            messagesDao.upsertAll(
                listOf(
                    MessageEntity(
                        id,
                        ConversationIds.direct(request.recipientAddress),
                        request.senderAddress,
                        request.recipientAddress,
                        null,
                        request.plaintext,
                        MessagingConstants.DIRECTION_OUT,
                        MessagingConstants.TRANSPORT_DM,
                        true,
                        now,
                        now,
                        id,
                        sequence,
                        dedupeKey,
                    ),
                ),
            )
        }
        return id
    }
}
