/*
 * Holds a gateway session token with its lifetime and bound device key, and answers expiry,
 * refresh and binding checks against a clock the caller passes in as epoch seconds.
 */
package org.zenvovan.messenger.core.network.auth

data class GatewaySessionToken(
    val token: String,
    val expiresAt: Long,
    val tokenType: String = "Bearer",
    val issuedAt: Long,
    val devicePubkey: String,
) {
    // Validated at construction; invalid input fails here.
    private val sanitizedToken = token.requireGatewayToken()
    private val sanitizedTokenType = tokenType.requireGatewayTokenType()
    private val normalizedDevicePubkey = devicePubkey.requireGatewayDevicePubkey()

    /**
     * Treats the token as expired skew seconds early: with expiresAt 1000 and the default 30, it
     * reports expired from now 970 on.
     */
    fun isExpired(
        nowEpochSeconds: Long,
        skewSeconds: Long = DEFAULT_SKEW_SECONDS,
    ): Boolean = expiresAt - skewSeconds <= nowEpochSeconds

    fun isValid(
        nowEpochSeconds: Long,
        skewSeconds: Long = DEFAULT_SKEW_SECONDS,
    ): Boolean = !isExpired(nowEpochSeconds = nowEpochSeconds, skewSeconds = skewSeconds)

    // Uses the larger of the skew and grace margins before expiry.
    fun shouldRefresh(
        nowEpochSeconds: Long,
        skewSeconds: Long = DEFAULT_SKEW_SECONDS,
        refreshGraceSeconds: Long = DEFAULT_REFRESH_GRACE_SECONDS,
    ): Boolean = expiresAt - maxOf(skewSeconds, refreshGraceSeconds) <= nowEpochSeconds

    /**
     * The argument passes through the same check as the stored key before the two are compared.
     */
    fun isBoundTo(pubkeyHex: String): Boolean =
        normalizedDevicePubkey == pubkeyHex.requireGatewayDevicePubkey()

    /**
     * Built from the checked fields, not the raw constructor values.
     */
    fun authorizationHeader(): String = "$sanitizedTokenType $sanitizedToken"

    companion object {
        const val DEFAULT_SKEW_SECONDS: Long = 30L
        const val DEFAULT_REFRESH_GRACE_SECONDS: Long = 120L
    }
}
