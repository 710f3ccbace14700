package org.zenvovan.messenger.core.network.auth

import java.security.SecureRandom
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives

/**
 * Applies gateway authentication to outgoing requests.
 */
interface GatewayRequestSigner {

    /** Returns [request] with gateway authentication for [token] applied. */
    fun authenticate(request: Request, token: GatewaySessionToken): Request
}

/** Length of the per-request nonce, in bytes (hex-encoded to 32 chars on the wire). */
private const val NONCE_BYTES = 16

/** Entropy source for request nonces. */
private val NONCE_RNG = SecureRandom()

/** SHA-256 of the empty body — used when a request has no body. */
private val EMPTY_SHA256_HEX: String = SmsgCryptoPrimitives.sha256(ByteArray(0)).toHex()

/**
 * Lowercase-hex SHA-256 of the request body bytes, or [EMPTY_SHA256_HEX] for a
 * null body.
 */
internal fun RequestBody?.sha256Hex(): String {
    if (this == null) return EMPTY_SHA256_HEX
    val buffer = Buffer()
    // The whole body is serialized into memory before hashing.
    writeTo(buffer)
    return SmsgCryptoPrimitives.sha256(buffer.readByteArray()).toHex()
}

/**
 * Canonical `target` for the signature preimage:
 * `<scheme>://<host>[:port]<path>[?query]`. `encodedPath`/`encodedQuery` are used
 * verbatim (no re-escaping). The port is included only when it is not the
 * scheme default.
 */
internal fun HttpUrl.canonicalTarget(): String = buildString {
    append(scheme)
    append("://")
    append(host)
    if ((scheme == "http" && port != 80) || (scheme == "https" && port != 443)) {
        append(':').append(port)
    }
    append(encodedPath) // includes the leading "/"
    val query = encodedQuery
    // A null query adds no '?'; an empty but present query still appends '?'.
    if (query != null) {
        append('?').append(query)
    }
}

/**
 * Returns a fresh random lowercase-hex nonce for the `X-Omega-Auth-Nonce` header.
 */
fun randomGatewayAuthNonce(): String {
    // 16 bytes encode to 32 hex characters.
    val bytes = ByteArray(NONCE_BYTES)
    NONCE_RNG.nextBytes(bytes)
    return bytes.toHex()
}
