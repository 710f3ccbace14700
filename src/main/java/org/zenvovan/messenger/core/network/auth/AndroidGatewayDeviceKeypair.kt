/*
 * Keeps one 32-byte device secret, Base64-encoded in an encrypted preferences file, and uses it to
 * derive a compressed public key and to sign gateway auth messages. ensureKeypair must have stored
 * a secret before signChallenge or signRequest are called, or they fail with a Storage
 * GatewayAuthException. Reads, writes and removals of the stored secret run under one lock.
 * Signing runs outside that lock, on its own decoded copy of the secret. Each copy of the secret,
 * whether read from storage or freshly generated, is zero-filled once it has been used.
 */
package org.zenvovan.messenger.core.network.auth

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.core.crypto.SmsgCryptoException
import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives

/**
 * Android [GatewayDeviceKeypair].
 *
 * Persists the raw 32-byte device secret in
 * [EncryptedSharedPreferences] (AES-256-SIV keys, AES-256-GCM values)
 * under a [MasterKey.KeyScheme.AES256_GCM] master key, StrongBox-backed
 * where the hardware provides it.
 *
 * Lifecycle:
 * - First call to [ensureKeypair] generates a fresh secret, persists
 *   it, and returns the compressed pubkey.
 * - Subsequent calls reload the stored secret and re-derive the
 *   pubkey via [SmsgCryptoPrimitives.publicKeyCompressed].
 * - [rotate] drops the stored secret and runs [ensureKeypair] so the
 *   next pubkey is fresh.
 *
 * Signing:
 * - Challenge: [SmsgCryptoPrimitives.signSha256] over the canonical
 *   challenge message.
 * - Request: same path over the request-specific canonical message.
 */
@Singleton
class AndroidGatewayDeviceKeypair @Inject constructor(
    @ApplicationContext context: Context,
) : GatewayDeviceKeypair {

    /**
     * Guards each read, write and removal of the stored secret, so that the load-or-generate
     * sequence in ensureKeypair runs as one step.
     */
    private val lock = Any()
    private val prefs: SharedPreferences
    /**
     * Source of the random bytes for a new secret; one instance is shared by every generation
     * loop.
     */
    private val rng = SecureRandom()

    init {
        // The master key is built before the preferences file is opened. Any failure not
        // recognised as a missing-StrongBox case propagates out of the constructor.
        val masterKey = buildPrefsMasterKey(context)
        prefs = EncryptedSharedPreferences.create(
            context,
            PREF_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    // --------- GatewayDeviceKeypair ---------

    override fun ensureKeypair(): ByteArray {
        synchronized(lock) {
        // A stored value that is not valid Base64 also comes back as null here, so it falls
        // through to generation as though nothing were stored.
        val existing = readPrivateKeyOrNull()
        if (existing != null) {
            try {
                return SmsgCryptoPrimitives.publicKeyCompressed(existing)
            } catch (failure: SmsgCryptoException) {
                // Stored secret no longer derives a valid pubkey
                // (corruption). Treat as missing & regenerate.
                clearLocked()
            } finally {
                // Runs after the public key has been derived or rejected, so the decoded copy is
                // wiped on both paths.
                existing.fill(0)
            }
        }
        // No (usable) stored secret — generate a fresh one and persist.
        while (true) {
            val fresh = ByteArray(PRIVATE_KEY_BYTES)
            rng.nextBytes(fresh)
            try {
                val pub = SmsgCryptoPrimitives.publicKeyCompressed(fresh)
                // persistLocked zero-fills fresh on success and on failure, which is why pub is
                // derived before this call.
                persistLocked(fresh)
                return pub
            } catch (failure: SmsgCryptoException) {
                // Secret rejected as a private key. Loop & re-roll.
                fresh.fill(0)
            }
        }
        }
    }

    /**
     * Never generates or clears anything. It returns null when the secret is absent, is not valid
     * Base64, or is rejected as a private key.
     */
    override fun publicKey(): ByteArray? = synchronized(lock) {
        val secret = readPrivateKeyOrNull() ?: return null
        return try {
            SmsgCryptoPrimitives.publicKeyCompressed(secret)
        } catch (failure: SmsgCryptoException) {
            null
        } finally {
            secret.fill(0)
        }
    }

    /**
     * The lock is released after clearing, and ensureKeypair then takes it again. Because nothing
     * is stored at that point, it goes straight to generating and persisting a new secret.
     */
    override fun rotate(): ByteArray {
        synchronized(lock) {
            clearLocked()
        }
        return ensureKeypair()
    }

    override fun signChallenge(nonce: String, pubkeyHex: String, expiresAt: Long): ByteArray {
        if (nonce.isBlank()) {
            throw IllegalArgumentException("gateway auth: empty nonce")
        }
        if (pubkeyHex.isBlank()) {
            throw IllegalArgumentException("gateway auth: empty pubkey")
        }
        // Zero and negative expiry values are rejected before any storage access or signing.
        if (expiresAt <= 0L) {
            throw IllegalArgumentException(
                "gateway auth: invalid expiresAt",
            )
        }
        val message = canonicalChallengeMessage(nonce, pubkeyHex, expiresAt)
        return signMessage(message)
    }

    override fun signRequest(
        method: String,
        canonicalTarget: String,
        bodySha256Hex: String,
        tokenBindingHex: String,
        timestamp: Long,
        nonce: String,
        pubkeyHex: String,
    ): ByteArray {
        if (method.isBlank()) {
            throw IllegalArgumentException("gateway auth: empty method")
        }
        if (canonicalTarget.isBlank()) {
            throw IllegalArgumentException(
                "gateway auth: empty canonical target",
            )
        }
        // These checks look at length only: 64 characters, two hex digits per byte of a 32-byte
        // digest. Case is normalised later, in canonicalRequestMessage.
        if (bodySha256Hex.length != SHA256_HEX_LENGTH) {
            throw IllegalArgumentException(
                "gateway auth: malformed body hash",
            )
        }
        if (tokenBindingHex.length != SHA256_HEX_LENGTH) {
            throw IllegalArgumentException(
                "gateway auth: malformed token binding",
            )
        }
        if (timestamp <= 0L) {
            throw IllegalArgumentException(
                "gateway auth: invalid timestamp",
            )
        }
        if (nonce.isBlank()) {
            throw IllegalArgumentException("gateway auth: empty nonce")
        }
        if (pubkeyHex.isBlank()) {
            throw IllegalArgumentException("gateway auth: empty pubkey")
        }
        val message = canonicalRequestMessage(
            method = method,
            canonicalTarget = canonicalTarget,
            bodySha256Hex = bodySha256Hex,
            tokenBindingHex = tokenBindingHex,
            timestamp = timestamp,
            nonce = nonce,
            pubkeyHex = pubkeyHex,
        )
        return signMessage(message)
    }

    // --------- Internals ---------

    /**
     * Signs `message` with the stored device secret via
     * [SmsgCryptoPrimitives.signSha256]; the secret copy is zeroed
     * afterwards.
     */
    private fun signMessage(message: ByteArray): ByteArray {
        // The lock is held only while the secret is read. With no stored secret this throws a
        // Storage GatewayAuthException rather than generating one.
        val secret = synchronized(lock) { readPrivateKeyOrThrow() }
        return try {
            SmsgCryptoPrimitives.signSha256(message, secret)
        } finally {
            secret.fill(0)
        }
    }

    private fun canonicalChallengeMessage(nonce: String, pubkeyHex: String, expiresAt: Long): ByteArray {
        // Newline-delimited with a version prefix; the verifier must
        // rebuild identical bytes.
        val parts = StringBuilder()
        // For nonce "abc", pubkeyHex "02AB" and expiresAt 1700, the result is four lines: the
        // domain constant, then "abc", then "02AB", then "1700". There is no trailing newline, and
        // pubkeyHex keeps its case.
        parts.append(GATEWAY_AUTH_DOMAIN_V1).append('\n')
        parts.append(nonce).append('\n')
        parts.append(pubkeyHex).append('\n')
        parts.append(expiresAt)
        return parts.toString().toByteArray(Charsets.UTF_8)
    }

    private fun canonicalRequestMessage(
        method: String,
        canonicalTarget: String,
        bodySha256Hex: String,
        tokenBindingHex: String,
        timestamp: Long,
        nonce: String,
        pubkeyHex: String,
    ): ByteArray {
        val parts = StringBuilder()
        parts.append(GATEWAY_REQUEST_PROOF_DOMAIN_V1).append('\n')
        // Fields are normalised before signing: method "get" becomes "GET", and both hashes and
        // pubkeyHex are lowercased. Differently cased inputs therefore produce the same signed
        // bytes.
        parts.append(method.uppercase()).append('\n')
        parts.append(canonicalTarget).append('\n')
        parts.append(bodySha256Hex.lowercase()).append('\n')
        parts.append(tokenBindingHex.lowercase()).append('\n')
        parts.append(timestamp).append('\n')
        parts.append(nonce).append('\n')
        parts.append(pubkeyHex.lowercase())
        return parts.toString().toByteArray(Charsets.UTF_8)
    }

    /**
     * commit writes synchronously and returns false on failure, which becomes a Storage error. The
     * finally block wipes the caller's array in every case.
     */
    private fun persistLocked(privateKey: ByteArray) {
        try {
            val encoded = Base64.encodeToString(privateKey, Base64.NO_WRAP)
            val ok = prefs.edit().putString(KEY_PRIVATE_KEY, encoded).commit()
            if (!ok) {
                throw GatewayAuthException(
                    GatewayAuthException.Reason.Storage,
                    "gateway auth: persist failed",
                )
            }
        } finally {
            privateKey.fill(0)
        }
    }

    private fun clearLocked() {
        // A false result from commit throws, so in ensureKeypair a failed clear aborts
        // regeneration instead of overwriting the entry.
        val ok = prefs.edit().remove(KEY_PRIVATE_KEY).commit()
        if (!ok) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Storage,
                "gateway auth: clear failed",
            )
        }
    }

    private fun readPrivateKeyOrThrow(): ByteArray =
        readPrivateKeyOrNull()
            ?: throw GatewayAuthException(
                GatewayAuthException.Reason.Storage,
                "gateway auth: device key missing",
            )

    private fun readPrivateKeyOrNull(): ByteArray? {
        // An absent key yields null without touching the decoder.
        val raw = prefs.getString(KEY_PRIVATE_KEY, null) ?: return null
        return try {
            Base64.decode(raw, Base64.NO_WRAP)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    private companion object {
        const val PREF_FILE = "omega_gateway_auth_keypair"
        const val KEY_PRIVATE_KEY = "private_key"
        /**
         * Size of each generated secret. Secrets read back from storage are not checked against
         * this length here.
         */
        const val PRIVATE_KEY_BYTES = 32
        /**
         * A hex-encoded SHA-256 digest: 32 bytes, two characters each.
         */
        const val SHA256_HEX_LENGTH = 64

        /**
         * StrongBox-first master key; falls back to a non-StrongBox
         * key when StrongBox is unavailable.
         */
        fun buildPrefsMasterKey(context: Context): MasterKey {
            val builder = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            return try {
                // The first attempt asks for a StrongBox-backed key. A failure that mentions
                // StrongBox leads to the fallback below.
                builder.setRequestStrongBoxBacked(true).build()
            } catch (failure: Exception) {
                // Missing StrongBox surfaces either as
                // StrongBoxUnavailableException or as another exception
                // whose message mentions StrongBox; anything else is
                // rethrown.
                val isStrongBoxFallback = failure is StrongBoxUnavailableException ||
                    failure.message?.contains("StrongBox", ignoreCase = true) == true
                if (!isStrongBoxFallback) {
                    throw failure
                }
                // The fallback uses a new builder with the same AES256_GCM scheme and no StrongBox
                // request.
                MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
            }
        }
    }
}
