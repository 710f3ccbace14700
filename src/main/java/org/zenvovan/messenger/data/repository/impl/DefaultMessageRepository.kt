/*
 * Implements MessageRepository as a singleton over OmegaDatabase. Conversation calls go to the
 * messages DAO, and outbox queue calls go to the outbox DAO. syncInbox does nothing, and
 * sendDirectMessage always throws. Only observing, marking as read and outbox handling reach
 * storage.
 */
package org.zenvovan.messenger.data.repository.impl

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

import org.zenvovan.messenger.core.db.OmegaDatabase
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.data.repository.MessageRepository

@Singleton
class DefaultMessageRepository @Inject internal constructor(
    private val db: OmegaDatabase
) : MessageRepository {
    override fun observeConversation(conversationId: String): Flow<List<MessageEntity>> {
        return db.messagesDao().observeConversation(conversationId)
    }

    override fun observeOutbox(): Flow<List<OutboxEntity>> = db.outboxDao().observeAll()

    override suspend fun syncInbox() {
        // No-op.
    }

    override suspend fun sendDirectMessage(recipientAddress: String, message: String) {
        // Always throws UnsupportedOperationException, so any caller that takes this path fails at
        // runtime instead of queuing a message.
        throw UnsupportedOperationException("MessageRepository.sendDirectMessage bypasses the authenticated messaging engine; wire MessagingEngine with sender identity and recipient pubkey instead")
    }

    override suspend fun markConversationRead(conversationId: String) {
        db.messagesDao().markConversationRead(conversationId)
    }

    override suspend fun pendingOutbox(): List<OutboxEntity> = db.outboxDao().pending()

    override suspend fun claimReadyOutbox(limit: Int, nowEpochSeconds: Long): List<OutboxEntity> {
        // Passes the cap and clock straight through; the outbox DAO alone decides which rows are
        // ready and how they are claimed.
        return db.outboxDao().claimReady(limit, nowEpochSeconds)
    }

    override suspend fun updateOutboxStatus(id: String, status: String, nowEpochSeconds: Long) {
        // Status is a free string stored as given, so it must match the values the outbox DAO's
        // queries, such as clearSent, look for.
        db.outboxDao().updateStatus(id, status, nowEpochSeconds)
    }

    override suspend fun deleteOutboxItem(id: String) {
        db.outboxDao().delete(id)
    }

    override suspend fun clearSentOutbox() {
        // Removes whatever the DAO's clearSent query treats as sent, unlike deleteOutboxItem,
        // which removes one row by id.
        db.outboxDao().clearSent()
    }
}
