/*
 * Turns a caught Throwable into a short one-line reason, using the first branch of the when whose
 * type matches. The TLS, host, timeout and connect exceptions are all IOException subclasses, so
 * they must stay above the generic IOException branch or they would never be reached.
 */
package org.zenvovan.messenger.core.network

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import org.zenvovan.messenger.rpc.DaemonRpcException

/** Maps connection failures to short, readable reasons. */
fun Throwable.toConnectionFailureMessage(): String = when (this) {
    is DaemonRpcException -> "RPC $code: $message"
    is IllegalArgumentException -> message ?: "Invalid connection profile."
    is SSLPeerUnverifiedException -> "TLS pin verification failed."
    is SSLHandshakeException -> {
        // A handshake failure with no message still yields "TLS handshake failed: certificate
        // rejected".
        val msg = message ?: "certificate rejected"
        "TLS handshake failed: $msg"
    }
    is UnknownHostException -> "Host not found."
    is SocketTimeoutException -> "Connection timed out."
    is ConnectException -> "Daemon is unreachable."
    is IOException -> message ?: "Connection failed."
    else -> message ?: "Unexpected error"
}
