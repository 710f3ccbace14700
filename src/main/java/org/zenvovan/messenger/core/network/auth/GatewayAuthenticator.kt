package org.zenvovan.messenger.core.network.auth

import kotlinx.coroutines.flow.Flow

/**
 * Device-key authenticator for the Omega gateway: the device signs a gateway
 * challenge with its keypair and receives a bearer session token bound to that
 * device.
 */
interface GatewayAuthenticator {

    /** Live session token; `null` when unauthenticated. */
    val session: Flow<GatewaySessionToken?>

    /**
     * Guarantees a usable session, running the challenge → sign → verify
     * round-trip when needed. Throws [GatewayAuthException] on failure.
     *
     * [onboardingProof] is supplied to enroll a device that is not yet onboarded.
     */
    suspend fun authenticate(onboardingProof: String? = null): GatewaySessionToken

    /** Returns the current session token, or `null` when none is usable. */
    suspend fun currentToken(): GatewaySessionToken?

    /**
     * Returns a non-expired token, re-authenticating when needed. [now] is epoch
     * seconds.
     */
    suspend fun refreshIfNeeded(now: Long = epochSeconds()): GatewaySessionToken

    /** Rotates the device identity signing key and requests a new token. */
    suspend fun rotateDeviceIdentity(): GatewaySessionToken

    /** Drops the local session, optionally only if it still holds [expectedToken]. */
    suspend fun invalidate(expectedToken: String? = null)

    /** Revokes the current session. */
    suspend fun revoke()
}

/** Allowed clock skew when judging token freshness, in seconds. */
internal const val CLOCK_SKEW_SECONDS = 30L

/** Challenge nonce length bounds. */
internal const val CHALLENGE_NONCE_MIN_LENGTH = 16

internal const val CHALLENGE_NONCE_MAX_LENGTH = 256

internal const val CHALLENGE_MAX_FUTURE_SECONDS = 600L

/**
 * 86,400 seconds, one day.
 */
internal const val TOKEN_MAX_LIFETIME_SECONDS = 24L * 60L * 60L

private val HEX_DIGITS = "0123456789abcdef".toCharArray()

/** Wall-clock epoch seconds. */
fun epochSeconds(): Long = System.currentTimeMillis() / 1000L

/** Lowercase hex encoder (no separators). */
fun ByteArray.toHex(): String {
    val chars = CharArray(size * 2)
    var i = 0
    for (b in this) {
        // Masking undoes sign extension: byte -1 becomes 255 and encodes as "ff", not a negative
        // index.
        val v = b.toInt() and 0xFF
        chars[i++] = HEX_DIGITS[v ushr 4]
        chars[i++] = HEX_DIGITS[v and 0x0F]
    }
    return String(chars)
}
