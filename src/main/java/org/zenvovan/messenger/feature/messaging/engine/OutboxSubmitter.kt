/*
 * Builds a hex-encoded envelope from one outbox row, sends it to the gateway and records the row's
 * status. submit chooses the builder by transport. A room row is signed and sent as-is under its
 * topic. Any other row is signed and then encrypted to the recipient's public key. Build errors,
 * network errors and gateway rejections mark the row failed, acceptance marks it sent, and the
 * returned Outcome tells the caller whether to retry.
 */
package org.zenvovan.messenger.feature.messaging.engine

import java.io.IOException
import javax.inject.Inject
import org.zenvovan.messenger.core.crypto.SmsgCipher
import org.zenvovan.messenger.core.crypto.SmsgCryptoException
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.core.network.GatewayApiService
import org.zenvovan.messenger.core.network.SendEnvelopeRequest

class OutboxSubmitter @Inject constructor(
    private val cipher: SmsgCipher,
    private val senderKeys: SenderKeyResolver,
    private val gateway: GatewayApiService,
    private val directory: RecipientDirectory,
    private val outboxDao: OutboxDao,
    private val clock: MessagingClock,
) {
    /**
     * Result of one submit call; every branch that returns one has already written the row's
     * status through the DAO.
     */
    sealed interface Outcome {
        data class Sent(val msgid: String) : Outcome

        data class Rejected(val reason: String?) : Outcome

        /**
         * retryable is true only for an IOException from the gateway call; malformed rows and
         * crypto errors give false.
         */
        data class Failed(
            val cause: Throwable,
            val retryable: Boolean,
        ) : Outcome
    }

    suspend fun submit(item: OutboxEntity): Outcome {
        // Any other exception thrown while building propagates out of submit and leaves the row
        // status unchanged.
        val envelopeHex = try {
            if (item.transport == MessagingConstants.TRANSPORT_ROOM) {
                buildTopicEnvelopeHex(item)
            } else {
                buildEnvelopeHex(item)
            }
        } catch (error: MalformedOutboxException) {
            markFailed(item)
            return Outcome.Failed(error, retryable = false)
        } catch (error: SmsgCryptoException) {
            markFailed(item)
            return Outcome.Failed(error, retryable = false)
        }

        val result = try {
            // The topic is passed for both transports, so a direct row sends whatever roomTopic
            // holds, which may be null.
            gateway.send(SendEnvelopeRequest(envelope = envelopeHex, topic = item.roomTopic))
        } catch (error: IOException) {
            // The row is marked failed here too, even though the caller is told the attempt can be
            // retried.
            markFailed(item)
            return Outcome.Failed(error, retryable = true)
        }

        return if (result.accepted) {
            outboxDao.updateStatus(
                id = item.id,
                status = OutboxEntity.STATUS_SENT,
                nowEpochSeconds = clock.nowEpochSeconds(),
            )
            // The gateway's msgid is preferred; when it returns none the row id is used, e.g. a
            // null msgid for row "abc" yields Sent("abc").
            Outcome.Sent(msgid = result.msgid ?: item.id)
        } else {
            markFailed(item)
            Outcome.Rejected(result.error)
        }
    }

    private fun buildTopicEnvelopeHex(item: OutboxEntity): String {
        val senderAddress = item.senderAddress
            ?: throw MalformedOutboxException("topic message outbox row missing sender address: ${item.id}")

        val topic = item.roomTopic
            ?: throw MalformedOutboxException("topic message outbox row missing topic: ${item.id}")
        // A topic that is present but only whitespace, such as "  ", is rejected the same way as a
        // missing one.
        if (topic.isBlank()) throw MalformedOutboxException("topic message outbox row has a blank topic: ${item.id}")

        val senderIdentity = senderKeys.resolve(senderAddress)
        val payload = AppMessagePayload(
            msgid = item.id,
            ts = item.createdAtEpochSeconds,
            seq = item.senderSequence,
            sender = senderAddress,
            pubkey = senderIdentity.publicKey.copyOf(),
            body = item.body,
        )
        // The private key is reachable only inside this block; the room envelope is this signed
        // payload hex-encoded, with no encryption.
        val signed = senderKeys.usePrivateKey(senderIdentity) { senderPrivateKey ->
            payload.sign(senderPrivateKey)
        }
        return HexCodec.encode(signed.encode())
    }

    private fun buildEnvelopeHex(item: OutboxEntity): String {
        val senderAddress = item.senderAddress
            ?: throw MalformedOutboxException("direct message outbox row missing sender address: ${item.id}")

        val recipient = item.recipientAddress
            ?: throw MalformedOutboxException("direct message outbox row missing recipient address: ${item.id}")

        val recipientPublicKey = directory.get(recipient)
        val senderIdentity = senderKeys.resolve(senderAddress)
        try {
            val payload = AppMessagePayload(
                msgid = item.id,
                ts = item.createdAtEpochSeconds,
                seq = item.senderSequence,
                sender = senderAddress,
                pubkey = senderIdentity.publicKey.copyOf(),
                body = item.body,
            )
            val signed = senderKeys.usePrivateKey(senderIdentity) { senderPrivateKey ->
                payload.sign(senderPrivateKey)
            }
            // Signing comes before encryption, so the signature travels inside the ciphertext
            // addressed to the recipient key.
            val envelope = cipher.encrypt(
                plaintext = signed.encode(),
                recipientPubKey = recipientPublicKey,
            )
            return HexCodec.encode(envelope)
        } finally {
            // Wipe the recipient key bytes once the envelope is built.
            recipientPublicKey.fill(0)
        }
    }

    private suspend fun markFailed(item: OutboxEntity) {
        outboxDao.updateStatus(
            id = item.id,
            status = OutboxEntity.STATUS_FAILED,
            nowEpochSeconds = clock.nowEpochSeconds(),
        )
    }

    /**
     * Thrown by the builders when a row lacks a field its transport needs; submit turns it into a
     * non-retryable failure.
     */
    class MalformedOutboxException(message: String) : IllegalStateException(message)
}
