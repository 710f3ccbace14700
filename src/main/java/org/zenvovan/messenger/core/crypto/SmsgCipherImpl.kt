package org.zenvovan.messenger.core.crypto

import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Pure-JVM implementation of [SmsgCipher].
 *
 * Algorithm:
 *
 * 1. Generate a fresh ephemeral secp256k1 keypair (33-byte compressed pub).
 * 2. ECDH: `shared = priv_e * pub_r`.
 * 3. KDF: `derived = SHA-512(shared)`. Split into `kE` (bytes 0–31) and `kM`
 *    (bytes 32–63).
 * 4. AES-256-CBC encrypt with `kE` and a random 16-byte IV, PKCS#7 padding.
 * 5. HMAC-SHA256 with `kM` over
 *    `timestamp_le_8_bytes || IV(16) || ciphertext`.
 * 6. Wire emit: `[timestamp_le_8][iv][ephemeral_pub_33][mac][ciphertext]`.
 *
 * Thread safety: instances are stateless aside from the injected [SecureRandom],
 * which itself is thread-safe.
 *
 * @property rng cryptographically strong random source used for the
 *   ephemeral keypair generation and AES-CBC IV.
 * @property nowEpochSeconds clock injection — defaults to system seconds
 *   but is overridable for deterministic timestamps.
 */
@Singleton
class SmsgCipherImpl(
    private val rng: SecureRandom,
    private val nowEpochSeconds: () -> Long,
) : SmsgCipher {
    /**
     * Injection entry point. The clock truncates milliseconds to whole seconds, so 1_999 ms
     * becomes 1.
     */
    @Inject
    constructor() : this(
        rng = SecureRandom(),
        nowEpochSeconds = { System.currentTimeMillis() / 1_000L },
    )

    override fun encrypt(
        plaintext: ByteArray,
        recipientPubKey: ByteArray,
    ): ByteArray {
        // Size is checked before any key generation, so oversized input fails without spending an
        // ephemeral key or random bytes.
        requireCiphertextCapacity(plaintext.size)

        // The clock is read once, so the same value is MACed and written to the wire.
        val timestampSeconds = nowEpochSeconds()
        val timestampBytes = timestampSeconds.toLittleEndian()

        // A new ephemeral keypair is made per message, and its private key is zeroed in the
        // finally block.
        val ephemeral = Secp256k1.generateKeyPair(rng)
        val keyE = ByteArray(KEY_BYTES)
        val keyM = ByteArray(KEY_BYTES)
        // These are nullable so the finally block can wipe whatever was allocated before a
        // failure, and skip the rest.
        var shared: ByteArray? = null
        var derived: ByteArray? = null
        var iv: ByteArray? = null
        var ciphertext: ByteArray? = null
        var mac: ByteArray? = null
        try {
            shared = Secp256k1.ecdh(ephemeral.privateKey, recipientPubKey)

            derived = sha512(shared)
            // The 64-byte digest splits into two 32-byte keys, so the AES and HMAC keys never
            // share bytes.
            splitKeys(derived, keyE, keyM)

            iv = ByteArray(SmsgCryptoEnvelope.IV_LEN).also(rng::nextBytes)
            ciphertext = aesCbc(Cipher.ENCRYPT_MODE, keyE, iv, plaintext)

            // The MAC input order (timestamp, IV, ciphertext) must match decrypt exactly, or every
            // message fails verification.
            mac = hmacSha256(keyM, timestampBytes, iv, ciphertext)
            // toWire copies every array into a new buffer, so the finally block can zero iv, mac
            // and ciphertext without touching the returned bytes.
            return SmsgCryptoEnvelope(
                timestampSeconds = timestampSeconds,
                iv = iv,
                ephemeralPubKey = ephemeral.publicKeyCompressed,
                mac = mac,
                ciphertext = ciphertext,
            ).toWire()
        } finally {
            // This runs on both success and exception, so derived keys are zeroed on every path.
            timestampBytes.wipe()
            shared.wipe()
            derived.wipe()
            keyE.wipe()
            keyM.wipe()
            iv.wipe()
            ciphertext.wipe()
            mac.wipe()
            ephemeral.privateKey.wipe()
        }
    }

    override fun decrypt(
        envelope: ByteArray,
        recipientPrivKey: ByteArray,
    ): ByteArray {
        // Malformed framing throws here, before any ECDH work.
        val env = SmsgCryptoEnvelope.parse(envelope)
        val timestampBytes = env.timestampSeconds.toLittleEndian()

        val keyE = ByteArray(KEY_BYTES)
        val keyM = ByteArray(KEY_BYTES)
        var shared: ByteArray? = null
        var derived: ByteArray? = null
        var expectedMac: ByteArray? = null
        try {
            // Both sides reach the same shared secret: the recipient private key with the
            // ephemeral public key equals the ephemeral private key with the recipient public key.
            shared = Secp256k1.ecdh(recipientPrivKey, env.ephemeralPubKey)

            derived = sha512(shared)
            splitKeys(derived, keyE, keyM)

            // The MAC is checked before AES runs, so a padding error can only come from
            // authenticated ciphertext.
            expectedMac = hmacSha256(keyM, timestampBytes, env.iv, env.ciphertext)
            // Constant-time compare. Branch on the result only — never on which
            // bytes differ — to avoid a timing oracle on the MAC.
            if (!MessageDigest.isEqual(expectedMac, env.mac)) {
                // Nothing is decrypted on mismatch, and the finally block still wipes the keys.
                throw SmsgCryptoException("HMAC verification failed")
            }

            return aesCbc(Cipher.DECRYPT_MODE, keyE, env.iv, env.ciphertext)
        } finally {
            timestampBytes.wipe()
            shared.wipe()
            derived.wipe()
            expectedMac.wipe()
            keyE.wipe()
            keyM.wipe()
        }
    }

    /**
     * Always returns 64 bytes, exactly what splitKeys needs for two 32-byte keys.
     */
    private fun sha512(input: ByteArray): ByteArray {
        return MessageDigest.getInstance("SHA-512").digest(input)
    }

    // kE occupies bytes 0–31 of the SHA-512 output, kM occupies bytes 32–63.
    private fun splitKeys(
        derivedKeys: ByteArray,
        keyE: ByteArray,
        keyM: ByteArray,
    ) {
        System.arraycopy(derivedKeys, 0, keyE, 0, KEY_BYTES)
        System.arraycopy(derivedKeys, KEY_BYTES, keyM, 0, KEY_BYTES)
    }

    /**
     * Enforce the [SmsgCryptoEnvelope.MAX_CIPHERTEXT_LEN] invariant before
     * any crypto work.
     *
     * PKCS#7 padding always rounds up: a 16-byte plaintext gets a full
     * extra 16-byte block of padding, while a 15-byte plaintext gets just
     * 1 byte. The exact ciphertext size is therefore `(size / BLOCK + 1) * BLOCK`.
     * Deriving the bound from the actual padding rule catches every plaintext
     * that would produce a ciphertext too large to re-parse, not just the
     * `size > MAX` edge case.
     */
    private fun requireCiphertextCapacity(plaintextSize: Int) {
        // 15 bytes gives 16 and 16 gives 32. The largest accepted plaintext is 524_287 bytes,
        // padding to 524_288; 524_288 bytes would pad to 524_304 and be rejected.
        val paddedSize = (plaintextSize / SmsgCryptoEnvelope.AES_BLOCK + 1) * SmsgCryptoEnvelope.AES_BLOCK
        if (paddedSize > SmsgCryptoEnvelope.MAX_CIPHERTEXT_LEN) {
            throw SmsgCryptoException(
                "plaintext too large for SMSG envelope: ciphertext $paddedSize " +
                    "> ${SmsgCryptoEnvelope.MAX_CIPHERTEXT_LEN}",
            )
        }
    }

    private fun aesCbc(
        mode: Int,
        key: ByteArray,
        iv: ByteArray,
        data: ByteArray,
    ): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding") // == PKCS#7 padding
        val keySpec = SecretKeySpec(key, "AES")
        return try {
            cipher.init(mode, keySpec, IvParameterSpec(iv))
            cipher.doFinal(data)
        } catch (t: GeneralSecurityException) {
            // Any mode other than ENCRYPT_MODE is reported as decrypt.
            val op = if (mode == Cipher.ENCRYPT_MODE) "encrypt" else "decrypt"
            throw SmsgCryptoException("AES-256-CBC $op failed: ${t.message}", t)
        }
    }

    private fun hmacSha256(
        key: ByteArray,
        timestampBytes: ByteArray,
        iv: ByteArray,
        ciphertext: ByteArray,
    ): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        val keySpec = SecretKeySpec(key, "HmacSHA256")
        return try {
            mac.init(keySpec)
            mac.update(timestampBytes)
            mac.update(iv)
            mac.update(ciphertext)
            mac.doFinal()
        } catch (t: GeneralSecurityException) {
            throw SmsgCryptoException("HMAC-SHA256 failed: ${t.message}", t)
        } finally {
            mac.reset()
        }
    }

    private companion object {
        /**
         * 32 bytes serves as both the AES-256 key and the HMAC key; two of them fill the SHA-512
         * output.
         */
        const val KEY_BYTES = 32
    }
}

/** Zero-fill the array in place; no-op for null. */
private fun ByteArray?.wipe() {
    this?.fill(0)
}

/** Encode as 8 little-endian bytes. */
private fun Long.toLittleEndian(): ByteArray {
    // ushr shifts in zeros for negative values. For example, 0x0102 encodes as 02 01 00 00 00 00
    // 00 00, the same bytes putLongLe writes.
    val out = ByteArray(8)
    var remaining = this
    for (i in out.indices) {
        out[i] = (remaining and 0xFFL).toByte()
        remaining = remaining ushr 8
    }
    return out
}
