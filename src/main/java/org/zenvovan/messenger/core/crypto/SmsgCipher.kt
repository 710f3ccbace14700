package org.zenvovan.messenger.core.crypto

/**
 * SMSG v2 payload encryption to a recipient's secp256k1 key; the wire form is
 * [SmsgCryptoEnvelope]. Failures raise [SmsgCryptoException].
 */
interface SmsgCipher {
    /** Encrypt [plaintext] to the compressed [recipientPubKey]; returns the envelope bytes. */
    fun encrypt(
        plaintext: ByteArray,
        recipientPubKey: ByteArray,
    ): ByteArray

    /** Decrypt [envelope] with [recipientPrivKey]; throws when the MAC does not verify. */
    fun decrypt(
        envelope: ByteArray,
        recipientPrivKey: ByteArray,
    ): ByteArray
}
