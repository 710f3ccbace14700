/*
 * Sends an RpcRequest and converts the RpcResponse into a typed result with a decoder supplied by
 * the caller.
 */
package org.zenvovan.messenger.rpc

interface OmegaRpcClient {
    suspend fun <T> call(request: RpcRequest, decode: (RpcResponse) -> T): T
}
