package org.zenvovan.messenger.core.network

/**
 * Transport to the active shared-node gateway. Paths are resolved against the active profile's
 * apiBaseUrl; each call returns the response body text.
 */
interface OmegaHttpClient {
    suspend fun get(path: String): String

    /** [body] is sent as JSON. */
    suspend fun post(path: String, body: String): String

    /**
     * Opens a WebSocket to [url], authenticated like the HTTP calls, and passes its events to
     * [listener].
     */
    suspend fun connectWebSocket(url: String, listener: WebSocketListener): OmegaWebSocketConnection
}
