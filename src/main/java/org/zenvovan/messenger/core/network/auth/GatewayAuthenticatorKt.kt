@file:JvmName("GatewayAuthenticatorKt")

package org.zenvovan.messenger.core.network.auth

/** Allowed clock skew when judging token freshness, in seconds. */
private const val CLOCK_SKEW_SECONDS = 30L

/** Challenge nonce length bounds. */
private const val CHALLENGE_NONCE_MIN_LENGTH = 16

private const val CHALLENGE_NONCE_MAX_LENGTH = 256

private const val CHALLENGE_MAX_FUTURE_SECONDS = 600L

/**
 * 86,400 seconds, one day.
 */
private const val TOKEN_MAX_LIFETIME_SECONDS = 24L * 60L * 60L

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
