package org.zenvovan.messenger.core.network.auth

import kotlin.text.Regex
import kotlinx.coroutines.flow.StateFlow

/**
 * Secure persistence for the live [GatewaySessionToken].
 */
interface GatewayAuthTokenStore {

    /** Live token; the observable counterpart of [load]. */
    val current: StateFlow<GatewaySessionToken?>

    /** Persists [token], replacing any previous one. */
    suspend fun save(token: GatewaySessionToken)

    /** The persisted token, or `null` if absent or undecodable. */
    suspend fun load(): GatewaySessionToken?

    /** Removes any persisted token. */
    suspend fun clear()
}

/**
 * Structural bounds for a gateway token. The token is treated as an opaque
 * string; these checks only enforce generic hygiene at the boundary: printable
 * base64url/`.`-joined-looking bytes, no whitespace or control characters that
 * would corrupt a header.
 */

/** The characters a token may consist of: base64url + padding + `.` joins. */
private val GATEWAY_TOKEN_REGEX = Regex("^[A-Za-z0-9\\-._~+/]+=*$")

/** The `token_type` scheme: an HTTP auth-scheme token (RFC 7235), conservative subset. */
private val GATEWAY_TOKEN_TYPE_REGEX = Regex("^[A-Za-z][A-Za-z0-9_-]{0,31}$")

/** The bound `device_pubkey`: compressed secp256k1 key in lowercase hex. */
private val GATEWAY_DEVICE_PUBKEY_REGEX = Regex("^[0-9a-f]{66}$")

/**
 * The minimum/maximum length bounds for a token, refusing an empty or
 * oversized value before it is cached or stamped as a header.
 */
private const val GATEWAY_TOKEN_MIN_LENGTH = 16
/**
 * Both bounds are inclusive: 16 and 4096 characters are accepted.
 */
private const val GATEWAY_TOKEN_MAX_LENGTH = 4096

/**
 * Returns this token if it is structurally plausible, else throws
 * [IllegalArgumentException]. Does NOT validate the token's contents.
 */
internal fun String.requireGatewayToken(): String {
    require(length in GATEWAY_TOKEN_MIN_LENGTH..GATEWAY_TOKEN_MAX_LENGTH) {
        "gateway token: length out of bounds"
    }
    // '=' is allowed only as trailing padding; whitespace, control characters and commas fail, so
    // the value cannot break a header.
    require(GATEWAY_TOKEN_REGEX.matches(this)) { "gateway token: malformed" }
    return this
}

/** Returns this `token_type` if it is a safe HTTP auth-scheme token; else throws. */
internal fun String.requireGatewayTokenType(): String {
    // The first character must be a letter, with 32 characters at most in total.
    require(GATEWAY_TOKEN_TYPE_REGEX.matches(this)) { "gateway token type: malformed" }
    return this
}

/**
 * Normalizes and returns this `device_pubkey` (lowercased hex) if it is
 * well-formed; else throws. Case is normalized so the device presents a single
 * canonical identity.
 */
internal fun String.requireGatewayDevicePubkey(): String {
    // Lowercased before matching, so uppercase hex passes and comes back lowercase; 66 hex chars
    // are 33 bytes.
    val normalized = lowercase()
    require(GATEWAY_DEVICE_PUBKEY_REGEX.matches(normalized)) { "gateway device pubkey: malformed" }
    return normalized
}
