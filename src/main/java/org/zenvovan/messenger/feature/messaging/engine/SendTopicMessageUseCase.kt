package org.zenvovan.messenger.feature.messaging.engine

import java.util.UUID
import javax.inject.Inject
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.core.db.entity.OutboxEntity

/**
 * Atomically persists the outgoing `room` row and its `PENDING` [OutboxEntity].
 *
 * What is intentionally absent here:
 *  - **no network call** — this only persists.
 *  - **no ciphertext** — the outbox stores the plaintext body ([OutboxEntity]).
 *
 * Ids are plain `UUID`s.
 */
class SendTopicMessageUseCase @Inject constructor(
    private val transactions: MessagingTransactionRunner,
    private val outboxDao: OutboxDao,
    private val messagesDao: MessagesDao,
    private val clock: MessagingClock,
    private val sequenceStore: MessageSequenceStore,
) {

    /** Returns the opaque message id, which doubles as the outbox id. */
    suspend operator fun invoke(request: SendTopicMessageRequest): String {
        // The plaintext only has to be non-empty, so whitespace-only bodies are accepted. Topic
        // and sender must contain a non-whitespace character.
        require(request.plaintext.isNotEmpty()) { "refusing to enqueue empty plaintext" }
        require(request.topic.isNotBlank()) { "topic must not be blank" }
        require(request.senderAddress.isNotBlank()) { "sender address must not be blank" }

        // One id is used as the message id, the outbox id and the message row's clientMessageId,
        // which links the two rows.
        val messageId = UUID.randomUUID().toString()

        transactions.inTransaction {
            // The time and sequence are taken once, so the outbox row and the message row carry
            // identical values.
            val now = clock.nowEpochSeconds()
            val sequence = sequenceStore.next(request.senderAddress)
            val dedupe = AppMessagePayload.dedupeKey(
                senderAddress = request.senderAddress,
                messageId = messageId,
                sentAtEpochSeconds = now,
                sequence = sequence,
            )
            // Both writes run in one transaction block, so the outbox entry and the displayed row
            // are written together or not at all.
            outboxDao.enqueue(
                OutboxEntity(
                    id = messageId,
                    senderAddress = request.senderAddress,
                    recipientAddress = null,
                    roomTopic = request.topic,
                    body = request.plaintext,
                    transport = MessagingConstants.TRANSPORT_ROOM,
                    status = OutboxEntity.STATUS_PENDING,
                    retryCount = 0,
                    senderSequence = sequence,
                    createdAtEpochSeconds = now,
                    lastAttemptEpochSeconds = null,
                ),
            )
            // What the sender's own screen shows: a single room row.
            messagesDao.upsertAll(
                listOf(
                    MessageEntity(
                        messageId = messageId,
                        conversationId = ConversationIds.room(request.topic),
                        senderAddress = request.senderAddress,
                        recipientAddress = null,
                        roomTopic = request.topic,
                        body = request.plaintext,
                        direction = MessagingConstants.DIRECTION_OUT,
                        transport = MessagingConstants.TRANSPORT_ROOM,
                        isRead = true,
                        createdAtEpochSeconds = now,
                        receivedAtEpochSeconds = now,
                        clientMessageId = messageId,
                        senderSequence = sequence,
                        dedupeKey = dedupe,
                    ),
                ),
            )
        }

        // The id is returned only after the block completes. If the block throws, the exception
        // propagates instead.
        return messageId
    }
}
