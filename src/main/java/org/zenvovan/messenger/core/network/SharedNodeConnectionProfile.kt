package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from serialized input and still decode.
 */
@Serializable
/**
 * Shareable node connection profile.
 *
 * Holds no daemon RPC credentials.
 */
data class SharedNodeConnectionProfile(
    val label: String,
    val apiBaseUrl: String,
    val wsUrl: String,
    val tlsCertHash: String? = null,
    val torEnabled: Boolean = false,
    val nodePolicyHash: String? = null,
)
