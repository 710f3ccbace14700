/*
 * Immutable record of one message, identified by messageId and grouped by conversationId, with
 * timestamps in epoch seconds.
 */
package org.zenvovan.messenger.core.db.entity

/**
 * Sender, recipient and room topic are each nullable; the optional fields default to null.
 */
data class MessageEntity(
    val messageId: String,
    val conversationId: String,
    val senderAddress: String?,
    val recipientAddress: String?,
    val roomTopic: String?,
    val body: String,
    val direction: String,
    val transport: String,
    val isRead: Boolean,
    val createdAtEpochSeconds: Long,
    val receivedAtEpochSeconds: Long? = null,
    val clientMessageId: String? = null,
    val senderSequence: Long? = null,
    val dedupeKey: String? = null,
    val expiresAtEpochSeconds: Long? = null,
)
