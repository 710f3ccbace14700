package org.zenvovan.messenger.core.crypto

import java.security.SecureRandom

/**
 * secp256k1 key operations for the SMSG layer, handed on to the native
 * `fr.acinq.secp256k1` engine (the same one [SmsgCryptoPrimitives] signs with).
 *
 * Private keys are 32 bytes; public keys leave here in 33-byte compressed form.
 * A rejected private key, a failed ECDH or a native error raise [SmsgCryptoException];
 * a public key that is not a valid point raises [IllegalArgumentException] from
 * [normalizePublicKey].
 */
object Secp256k1 {

    /** A private key and its compressed public key; the caller wipes [privateKey]. */
    class KeyPair(
        val privateKey: ByteArray,
        val publicKeyCompressed: ByteArray,
    )

    /** Draws 32 bytes from [rng] until they form a valid private key. */
    fun generateKeyPair(rng: SecureRandom): KeyPair {
        while (true) {
            val candidate = ByteArray(PRIVATE_KEY_BYTES)
            rng.nextBytes(candidate)
            if (native.secKeyVerify(candidate)) {
                return KeyPair(candidate, publicKeyCompressed(candidate))
            }
            // Zero or not below the curve order: wiped and drawn again.
            candidate.fill(0)
        }
    }

    /**
     * ECDH of [privateKey] with [publicKey] (33 or 65 bytes). Returns the 32-byte
     * SHA-256 of the compressed shared point, the native library's standard output.
     */
    fun ecdh(privateKey: ByteArray, publicKey: ByteArray): ByteArray {
        requirePrivateKey(privateKey)
        return try {
            native.ecdh(privateKey, normalizePublicKey(publicKey))
        } catch (t: RuntimeException) {
            throw SmsgCryptoException("secp256k1 ECDH failed: ${t.message}", t)
        }
    }

    /** The 33-byte compressed public key of [privateKey]. */
    fun publicKeyCompressed(privateKey: ByteArray): ByteArray {
        requirePrivateKey(privateKey)
        return try {
            native.pubKeyCompress(native.pubkeyCreate(privateKey))
        } catch (t: RuntimeException) {
            throw SmsgCryptoException("secp256k1 public key derivation failed: ${t.message}", t)
        }
    }

    /** Throws [SmsgCryptoException] unless [privateKey] is 32 bytes in 1..n-1. */
    fun requirePrivateKey(privateKey: ByteArray) {
        if (privateKey.size != PRIVATE_KEY_BYTES) {
            throw SmsgCryptoException("secp256k1 private key must be $PRIVATE_KEY_BYTES bytes, got ${privateKey.size}")
        }
        val valid = try {
            native.secKeyVerify(privateKey)
        } catch (t: RuntimeException) {
            throw SmsgCryptoException("secp256k1 private key check failed: ${t.message}", t)
        }
        if (!valid) throw SmsgCryptoException("secp256k1 private key out of range")
    }

    /**
     * Parses a compressed (33) or uncompressed (65) public key and returns its
     * 33-byte compressed form. Throws [IllegalArgumentException] when it is not a
     * point on the curve.
     */
    fun normalizePublicKey(publicKey: ByteArray): ByteArray {
        require(publicKey.size == COMPRESSED_PUBLIC_KEY_BYTES || publicKey.size == UNCOMPRESSED_PUBLIC_KEY_BYTES) {
            "secp256k1 public key must be 33 or 65 bytes, got ${publicKey.size}"
        }
        return try {
            native.pubKeyCompress(native.pubkeyParse(publicKey))
        } catch (t: RuntimeException) {
            throw IllegalArgumentException("secp256k1 public key is not a valid point", t)
        }
    }

    private const val PRIVATE_KEY_BYTES = 32
    private const val COMPRESSED_PUBLIC_KEY_BYTES = 33
    private const val UNCOMPRESSED_PUBLIC_KEY_BYTES = 65

    /** Loads the native library on first use. */
    private val native: fr.acinq.secp256k1.Secp256k1 by lazy { fr.acinq.secp256k1.Secp256k1.get() }
}
