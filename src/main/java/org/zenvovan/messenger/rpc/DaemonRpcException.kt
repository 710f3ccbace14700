/*
 * Exception carrying a numeric daemon RPC error code with its message text.
 */
package org.zenvovan.messenger.rpc

class DaemonRpcException(
    val code: Int,
    override val message: String,
) : Exception("RPC error $code: $message")
