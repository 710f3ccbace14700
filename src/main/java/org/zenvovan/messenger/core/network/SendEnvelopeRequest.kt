/*
 * Serializable request body carrying an envelope string and an optional topic, null by default.
 */
package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SendEnvelopeRequest(
    val envelope: String,
    val topic: String? = null,
)
