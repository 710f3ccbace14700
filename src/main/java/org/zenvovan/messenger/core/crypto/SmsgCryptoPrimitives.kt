package org.zenvovan.messenger.core.crypto

import java.security.MessageDigest

/**
 * Stable JVM-side facade for the individual cryptographic primitives
 * required by the SMSG wire layer.
 */
public object SmsgCryptoPrimitives {

    /**
     * Derive the compressed secp256k1 public key for [privateKey].
     */
    public fun publicKeyCompressed(privateKey: ByteArray): ByteArray {
        return Secp256k1.publicKeyCompressed(privateKey)
    }

    /**
     * Sign `sha256(message)` with [privateKey] under secp256k1 and return
     * the signature bytes produced by the native signer.
     *
     * Hashing is performed exactly once with SHA-256. The digest is wiped
     * after signing.
     *
     * @throws SmsgCryptoException when the native signer throws.
     */
    public fun signSha256(message: ByteArray, privateKey: ByteArray): ByteArray {
        // The key is checked before hashing, and this check sits outside the try, so its failure
        // is not rewrapped.
        Secp256k1.requirePrivateKey(privateKey)
        val digest = sha256(message)
        return try {
            // Only RuntimeException is wrapped. The digest is still zeroed on every path.
            nativeSecp256k1.sign(digest, privateKey)
        } catch (t: RuntimeException) {
            throw SmsgCryptoException("signature generation failed: ${t.message}", t)
        } finally {
            digest.fill(0)
        }
    }

    /**
     * Verify a secp256k1 signature over `sha256(message)` against
     * [publicKey].
     *
     * Hashing is performed exactly once with SHA-256.
     *
     * @return true on a valid signature; false on a signature that doesn't
     *   match the message+pubkey.
     * @throws SmsgCryptoException when the native verifier throws.
     */
    public fun verifySha256(
        message: ByteArray,
        signature: ByteArray,
        publicKey: ByteArray,
    ): Boolean {
        val digest = sha256(message)
        // This sits outside the try, so a rejected public key surfaces unwrapped rather than as
        // SmsgCryptoException.
        val normalizedPublicKey = Secp256k1.normalizePublicKey(publicKey)
        return try {
            // A mismatched signature returns false; only a thrown RuntimeException becomes
            // SmsgCryptoException.
            nativeSecp256k1.verify(signature, digest, normalizedPublicKey)
        } catch (t: RuntimeException) {
            throw SmsgCryptoException("signature verification failed: ${t.message}", t)
        } finally {
            digest.fill(0)
        }
    }

    /** SHA-256 single-shot. Returns a fresh 32-byte [ByteArray]. */
    public fun sha256(data: ByteArray): ByteArray {
        // A new MessageDigest on each call keeps this safe to call concurrently, since a single
        // instance is not thread-safe.
        return MessageDigest.getInstance("SHA-256").digest(data)
    }

    /** SHA-256(SHA-256(data)) — Bitcoin double-SHA. */
    public fun doubleSha256(data: ByteArray): ByteArray =
        sha256(sha256(data))

    /**
     * RIPEMD-160(SHA-256(data)) — Bitcoin's standard pubkey-to-address
     * digest.
     */
    public fun hash160(data: ByteArray): ByteArray {
        // The RIPEMD-160 output is 20 bytes, computed over the 32-byte SHA-256 digest.
        return Ripemd160.digest(sha256(data))
    }

    /**
     * Internal cached native secp256k1 engine, shared across every
     * sign/verify call.
     */
    private val nativeSecp256k1: fr.acinq.secp256k1.Secp256k1 = fr.acinq.secp256k1.Secp256k1.get()
}
