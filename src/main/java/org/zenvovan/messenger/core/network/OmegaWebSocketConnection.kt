package org.zenvovan.messenger.core.network

/**
 * Handle on an open WebSocket from [OmegaHttpClient.connectWebSocket].
 */
interface OmegaWebSocketConnection {
    /** Starts a graceful close; false when the socket is already closing or closed. */
    fun close(code: Int, reason: String): Boolean

    /** Drops the connection at once, discarding queued messages. */
    fun cancel()
}
