package org.zenvovan.messenger.rpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * JSON-RPC 2.0 request body for Omega Core (`{"jsonrpc":"2.0","id":"…","method":"…","params":[…]}`).
 *
 * Uses positional [params].
 */
@Serializable
data class RpcRequest(
    @SerialName("jsonrpc") val jsonRpc: String = "2.0",
    val id: String,
    val method: String,
    val params: JsonArray = JsonArray(emptyList()),
)
