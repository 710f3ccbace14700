package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable
import org.zenvovan.messenger.rpc.TrollboxMessageDto

/** A page of trollbox messages with an optional cursor for the next page. */
@Serializable
data class TrollboxPage(
    val messages: List<TrollboxMessageDto>,
    val nextCursor: String? = null,
)
