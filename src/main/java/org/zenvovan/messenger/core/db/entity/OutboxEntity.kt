/*
 * Immutable outbox record holding a message body, its addressing, transport, status string and
 * retry count.
 */
package org.zenvovan.messenger.core.db.entity

data class OutboxEntity(
    val id: String,
    val senderAddress: String?,
    val recipientAddress: String?,
    val roomTopic: String?,
    val body: String,
    val transport: String,
    val status: String,
    val retryCount: Int,
    val senderSequence: Long = 0,
    val createdAtEpochSeconds: Long,
    val lastAttemptEpochSeconds: Long? = null,
) {
    /**
     * Four status names kept as plain strings. Unlike MessageEntity, senderSequence here defaults
     * to 0 rather than null.
     */
    companion object {
        const val STATUS_PENDING = "PENDING"
        const val STATUS_SENDING = "SENDING"
        const val STATUS_SENT = "SENT"
        const val STATUS_FAILED = "FAILED"
    }
}
