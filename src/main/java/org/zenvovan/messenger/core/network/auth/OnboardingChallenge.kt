/*
 * Serializable onboarding challenge whose difficulty and invite code may be absent.
 */
package org.zenvovan.messenger.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingChallenge(
    val kind: String,
    val difficulty: Int? = null,
    val inviteCode: String? = null,
)
