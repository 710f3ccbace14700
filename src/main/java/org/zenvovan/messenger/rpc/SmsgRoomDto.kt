/*
 * Serializable room record; only height may be missing, defaulting to null.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
data class SmsgRoomDto(
    val txid: String,
    val name: String,
    val topic: String,
    val flags: Long,
    val retention: Int,
    val height: Long? = null
)
