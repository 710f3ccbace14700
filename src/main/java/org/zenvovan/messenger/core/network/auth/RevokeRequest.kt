/*
 * Serializable payload holding only the token string for a revoke request.
 */
package org.zenvovan.messenger.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
data class RevokeRequest(
    val token: String,
)
