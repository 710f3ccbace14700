package org.zenvovan.messenger.core.network.auth

import kotlinx.serialization.Serializable

/**
 * Challenge returned by the gateway: `{ nonce, expiresAt, onboarding }`. The `onboarding`
 * field is optional and defaults to `null`.
 */
@Serializable
data class ChallengeResponse(
    val nonce: String,
    val expiresAt: Long,
    val onboarding: OnboardingChallenge? = null,
)
