/*
 * Declares message storage and the outbox queue: Flows of a conversation and of the outbox, inbox
 * sync, read marking, and calls to claim, update and remove outbox items.
 */
package org.zenvovan.messenger.data.repository

import kotlinx.coroutines.flow.Flow

import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.core.db.entity.OutboxEntity

interface MessageRepository {
    fun observeConversation(conversationId: String): Flow<List<MessageEntity>>
    fun observeOutbox(): Flow<List<OutboxEntity>>
    suspend fun syncInbox()
    suspend fun sendDirectMessage(recipientAddress: String, message: String)
    suspend fun markConversationRead(conversationId: String)
    suspend fun pendingOutbox(): List<OutboxEntity>
    /**
     * Takes a batch cap and the caller's clock in epoch seconds, so the implementation judges
     * readiness against the time the caller passes in.
     */
    suspend fun claimReadyOutbox(limit: Int, nowEpochSeconds: Long): List<OutboxEntity>
    suspend fun updateOutboxStatus(id: String, status: String, nowEpochSeconds: Long)
    suspend fun deleteOutboxItem(id: String)
    suspend fun clearSentOutbox()
}
