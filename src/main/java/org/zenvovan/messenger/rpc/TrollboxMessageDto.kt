/*
 * Serializable trollbox post: sender address, message text and a numeric timestamp.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
data class TrollboxMessageDto(
    val address: String,
    val message: String,
    val timestamp: Long
)
