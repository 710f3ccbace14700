package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

/** JSON-RPC error object. */
@Serializable
data class RpcError(
    val code: Int,
    val message: String,
)
