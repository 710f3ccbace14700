/*
 * Serializable response holding a token and its expiry as a Long; tokenType defaults to "Bearer"
 * when the input omits it.
 */
package org.zenvovan.messenger.core.network.auth

import kotlinx.serialization.Serializable

@Serializable
public data class VerifyResponse(
    val token: String,
    val expiresAt: Long,
    val tokenType: String = "Bearer",
)
