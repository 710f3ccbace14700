package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

/**
 * Request body for posting a message to the trollbox.
 */
@Serializable
data class TrollboxSendRequest(
    val message: String,
    val paid: Boolean = false
)
