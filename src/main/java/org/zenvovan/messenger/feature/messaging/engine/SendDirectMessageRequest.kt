/*
 * Holds the inputs for sending one direct message. The recipient's compressed public key is
 * optional. equals and hashCode are overridden to compare the key array by content, because the
 * generated data-class versions would compare array identity.
 */
package org.zenvovan.messenger.feature.messaging.engine

data class SendDirectMessageRequest(
    val recipientAddress: String,
    val plaintext: String,
    val senderAddress: String,
    val recipientPubKey: ByteArray? = null,
) {

    override fun equals(other: Any?): Boolean =
        other is SendDirectMessageRequest &&
            recipientAddress == other.recipientAddress &&
            plaintext == other.plaintext &&
            senderAddress == other.senderAddress &&
            if (recipientPubKey != null) {
                recipientPubKey.contentEquals(other.recipientPubKey)
            } else {
                other.recipientPubKey == null
            }

    override fun hashCode(): Int {
        var result = recipientAddress.hashCode()
        result = result * 31 + plaintext.hashCode()
        result = result * 31 + senderAddress.hashCode()
        // A null key contributes 0, which matches equals treating two null keys as equal.
        result = result * 31 + (recipientPubKey?.contentHashCode() ?: 0)
        return result
    }
}
