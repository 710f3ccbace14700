/*
 * Serializable send outcome: an acceptance flag plus an optional message id and error text.
 */
package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SendEnvelopeResult(
    val accepted: Boolean,
    val msgid: String? = null,
    val error: String? = null,
)
