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
