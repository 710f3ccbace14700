/*
 * Declares message storage: inserts that ignore duplicates, existence checks by message id and by
 * dedupe key, conversation and inbox streams, read marking and recent fetch.
 */
package org.zenvovan.messenger.core.db.dao

import kotlinx.coroutines.flow.Flow
import org.zenvovan.messenger.core.db.entity.MessageEntity

interface MessagesDao {
    suspend fun insertIgnore(message: MessageEntity): Long

    suspend fun existsMessageId(messageId: String): Boolean

    suspend fun existsDedupeKey(dedupeKey: String): Boolean

    /**
     * Inserts one message at a time through insertIgnore and discards each returned row id.
     */
    suspend fun upsertAll(messages: List<MessageEntity>) {
        messages.forEach { message ->
            insertIgnore(message)
        }
    }

    fun observeConversation(conversationId: String): Flow<List<MessageEntity>>

    fun observeDirectInbox(limit: Int): Flow<List<MessageEntity>>

    suspend fun markConversationRead(conversationId: String)

    suspend fun recent(limit: Int): List<MessageEntity>
}
