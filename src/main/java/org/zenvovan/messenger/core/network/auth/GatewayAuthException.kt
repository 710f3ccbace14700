package org.zenvovan.messenger.core.network.auth

/**
 * Typed gateway-authentication failure. [reason] classifies the failure as the
 * client observes it.
 */
class GatewayAuthException(
    val reason: Reason,
    message: String,
    cause: Throwable? = null,
) : RuntimeException(message, cause) {

    /**
     * The encrypted token store throws Storage when its commit fails on save or clear.
     */
    enum class Reason {
        /** The auth challenge request was rejected. */
        ChallengeRejected,

        /** The signed challenge was rejected. */
        SignatureRejected,

        /** The token was expired. */
        TokenExpired,

        /** The device must complete onboarding before it is authorized. */
        OnboardingRequired,

        /** A transport failure. */
        Transport,

        /** Secure storage failed. */
        Storage,

        /** A response did not match the agreed contract. */
        Malformed,
    }
}
