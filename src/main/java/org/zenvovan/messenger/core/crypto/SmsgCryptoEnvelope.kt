package org.zenvovan.messenger.core.crypto

/**
 * Wire layout of the encrypted payload portion of an SMSG envelope.
 *
 * ```
 *  0.. 8 — uint64 LE timestamp_seconds
 *  8..24 — IV (16 bytes, AES-CBC)
 * 24..57 — ephemeral secp256k1 pubkey, COMPRESSED (33 bytes)
 * 57..89 — MAC (32 bytes, HMAC-SHA256)
 * 89..   — ciphertext (multiple of 16 bytes, by PKCS#7 setup)
 * ```
 *
 * The ephemeral pubkey is **always** 33-byte compressed.
 *
 * [parse] enforces the structural invariants (≥ 105 bytes, ciphertext block
 * aligned and at most [MAX_CIPHERTEXT_LEN] bytes) but does NOT verify the
 * HMAC — that's [SmsgCipherImpl.decrypt]'s job because the HMAC key has to be
 * derived from successful ECDH first.
 */
class SmsgCryptoEnvelope(
    val timestampSeconds: Long,
    val iv: ByteArray,
    val ephemeralPubKey: ByteArray,
    val mac: ByteArray,
    val ciphertext: ByteArray,
) {

    init {
        // parse reads the field as a signed Long, so a wire timestamp with its top bit set comes
        // back negative. It is rejected here with IllegalArgumentException, not
        // SmsgCryptoException.
        require(timestampSeconds >= 0L) { "timestamp must be non-negative, got $timestampSeconds" }
        require(iv.size == IV_LEN) { "IV must be $IV_LEN bytes, got ${iv.size}" }
        require(ephemeralPubKey.size == EPHEMERAL_PUBKEY_LEN) {
            "ephemeral pubkey must be $EPHEMERAL_PUBKEY_LEN bytes (compressed), got ${ephemeralPubKey.size}"
        }
        require(mac.size == MAC_LEN) { "MAC must be $MAC_LEN bytes, got ${mac.size}" }
        // PKCS#7 always adds padding, so even an empty plaintext gives one 16-byte block.
        require(ciphertext.size >= AES_BLOCK) {
            "ciphertext must contain at least one AES block, got ${ciphertext.size}"
        }
        require(ciphertext.size % AES_BLOCK == 0) {
            "ciphertext must be a multiple of $AES_BLOCK bytes, got ${ciphertext.size}"
        }
    }

    /**
     * Serialise to the wire form. Allocates exactly once.
     */
    fun toWire(): ByteArray {
        // Size is the 89-byte header plus the ciphertext. A single-block message is 105 bytes, the
        // minimum parse accepts.
        val out = ByteArray(ciphertext.size + HEADER_LEN)
        putLongLe(timestampSeconds, out, TIMESTAMP_OFFSET)
        System.arraycopy(iv, 0, out, IV_OFFSET, IV_LEN)
        System.arraycopy(ephemeralPubKey, 0, out, R_OFFSET, EPHEMERAL_PUBKEY_LEN)
        System.arraycopy(mac, 0, out, MAC_OFFSET, MAC_LEN)
        System.arraycopy(ciphertext, 0, out, HEADER_LEN, ciphertext.size)
        return out
    }

    companion object {
        const val TIMESTAMP_OFFSET = 0
        const val TIMESTAMP_LEN = 8
        const val IV_OFFSET = TIMESTAMP_OFFSET + TIMESTAMP_LEN
        const val IV_LEN = 16
        const val R_OFFSET = IV_OFFSET + IV_LEN
        const val EPHEMERAL_PUBKEY_LEN = 33
        const val MAC_OFFSET = R_OFFSET + EPHEMERAL_PUBKEY_LEN
        const val MAC_LEN = 32
        const val HEADER_LEN = MAC_OFFSET + MAC_LEN // 89
        const val AES_BLOCK = 16
        /**
         * 524_288 bytes is 32_768 AES blocks, so the largest wire blob is 524_377 bytes.
         */
        const val MAX_CIPHERTEXT_LEN = 524_288

        /**
         * Parse a wire blob back into an envelope. Throws [SmsgCryptoException]
         * if the blob is too short, the ciphertext isn't block-aligned, or the
         * ciphertext is larger than [MAX_CIPHERTEXT_LEN].
         *
         * Byte arrays in the returned envelope are independent copies — the
         * caller can wipe the input after parsing without corrupting the
         * envelope.
         */
        fun parse(wire: ByteArray): SmsgCryptoEnvelope {
            // 105 = 89-byte header + one AES block. Passing this check also makes ciphertextLen
            // below positive.
            if (wire.size < HEADER_LEN + AES_BLOCK) {
                throw SmsgCryptoException(
                    "envelope too short: ${wire.size} < ${HEADER_LEN + AES_BLOCK}",
                )
            }
            val ciphertextLen = wire.size - HEADER_LEN
            if (ciphertextLen % AES_BLOCK != 0) {
                throw SmsgCryptoException(
                    "envelope ciphertext not block-aligned: $ciphertextLen bytes",
                )
            }
            // This mirrors the limit encrypt enforces, so anything encrypt emits parses back.
            if (ciphertextLen > MAX_CIPHERTEXT_LEN) {
                throw SmsgCryptoException(
                    "envelope ciphertext too large: $ciphertextLen > $MAX_CIPHERTEXT_LEN",
                )
            }

            val ts = getLongLe(wire, TIMESTAMP_OFFSET)
            // copyOfRange returns new arrays, so wiping the input afterwards leaves the envelope
            // intact.
            val iv = wire.copyOfRange(IV_OFFSET, IV_OFFSET + IV_LEN)
            val rPub = wire.copyOfRange(R_OFFSET, R_OFFSET + EPHEMERAL_PUBKEY_LEN)
            val mac = wire.copyOfRange(MAC_OFFSET, MAC_OFFSET + MAC_LEN)
            val ct = wire.copyOfRange(HEADER_LEN, wire.size)
            return SmsgCryptoEnvelope(ts, iv, rPub, mac, ct)
        }

        private fun getLongLe(
            bytes: ByteArray,
            offset: Int,
        ): Long {
            var result = 0L
            for (i in 0 until 8) {
                // The 0xFF mask stops sign extension. Without it a 0x80 byte would set every
                // higher bit of the result.
                result = result or ((bytes[offset + i].toLong() and 0xFFL) shl (i * 8))
            }
            return result
        }

        private fun putLongLe(
            value: Long,
            out: ByteArray,
            offset: Int,
        ) {
            var v = value
            for (i in 0 until 8) {
                out[offset + i] = (v and 0xFFL).toByte()
                v = v ushr 8
            }
        }
    }
}
