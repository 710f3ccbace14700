package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

/**
 * Result of posting a message to the trollbox.
 */
@Serializable
data class TrollboxSendResult(
    val accepted: Boolean,
    val msgid: String? = null,
    val error: String? = null
)
