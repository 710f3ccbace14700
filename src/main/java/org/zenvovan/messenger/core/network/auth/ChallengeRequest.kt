package org.zenvovan.messenger.core.network.auth

import kotlinx.serialization.Serializable

/**
 * Pre-auth challenge request body: the device public key and an
 * optional client version.
 */
@Serializable
internal data class ChallengeRequest(
    val devicePubkey: String,
    val clientVersion: String? = null
)
