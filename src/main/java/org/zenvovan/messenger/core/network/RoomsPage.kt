package org.zenvovan.messenger.core.network

import kotlinx.serialization.Serializable
import org.zenvovan.messenger.rpc.SmsgRoomDto

/** A page of room manifests with an optional cursor for the next page. */
@Serializable
data class RoomsPage(
    val rooms: List<SmsgRoomDto>,
    val nextCursor: String? = null,
)
