/*
 * Holds one serializable page of SmsgMessageDto entries plus an optional nextCursor, null by
 * default.
 */
package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable

import org.zenvovan.messenger.rpc.SmsgMessageDto

@Serializable
data class MessagesPage(
    val messages: List<SmsgMessageDto>,
    val nextCursor: String? = null,
)
