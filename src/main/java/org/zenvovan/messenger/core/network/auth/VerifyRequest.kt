/*
 * Serializable request holding a device public key, a nonce and a signature; onboardingProof is
 * optional and defaults to null.
 */
package org.zenvovan.messenger.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
public data class VerifyRequest(
    val devicePubkey: String,
    val nonce: String,
    val signature: String,
    val onboardingProof: String? = null,
)
