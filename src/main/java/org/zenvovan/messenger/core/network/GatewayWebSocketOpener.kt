/*
 * Turns a request and listener into a started WebSocket, so the client can use a test opener or
 * the OkHttp one.
 */
package org.zenvovan.messenger.core.network

import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Starts one live WebSocket connection.
 */
fun interface GatewayWebSocketOpener {
    fun open(request: Request, listener: WebSocketListener): WebSocket
}
