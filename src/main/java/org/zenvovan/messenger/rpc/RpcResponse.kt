package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * JSON-RPC response body. A daemon sends `"result": null` with an error and `"error": null`
 * with a result, so both are optional.
 */
@Serializable
data class RpcResponse(
    val result: JsonElement? = null,
    val error: RpcError? = null,
    val id: String? = null,
)
