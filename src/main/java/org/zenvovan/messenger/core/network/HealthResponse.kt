/*
 * Serializable gateway health reply; the block count and version may be absent.
 */
package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(
    val ok: Boolean,
    val blockCount: Long? = null,
    val version: String? = null,
)
