/*
 * Keeps one live gateway WebSocket at a time, publishing its connection state and received text
 * frames as flows. connect and disconnect bump a session counter under a shared lock and drop the
 * current socket and jobs. Every listener callback, heartbeat and reconnect carries the session
 * number it was started with and does nothing once that number is stale. When both an
 * authenticator and a signer are injected, the request is signed with a refreshed token on the
 * runtime scope before the socket is opened. Abnormal closes and failures schedule a retry with a
 * capped doubling delay, and auth-related codes also invalidate the token the socket used.
 */
package org.zenvovan.messenger.core.network

import dagger.Lazy
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.zenvovan.messenger.core.network.auth.GATEWAY_AUTHORIZATION_HEADER
import org.zenvovan.messenger.core.network.auth.GatewayAuthenticator
import org.zenvovan.messenger.core.network.auth.GatewayRequestSigner

/**
 * Passed to the runtime by create; the client itself reads the interval only from the runtime.
 */
private const val HEARTBEAT_INTERVAL_MS = 25_000L

private const val RECONNECT_DELAY_BASE_MS = 2_000L

private const val RECONNECT_DELAY_MAX_MS = 60_000L

private const val NORMAL_CLOSE_CODE = 1000

private const val HEARTBEAT_FRAME = """{"type":"ping"}"""

/**
 * Holds both HTTP statuses from a failed handshake and WebSocket close codes; a matching code
 * invalidates the token that the socket was signed with.
 */
internal val WEBSOCKET_AUTH_RENEW_CODES = setOf(401, 403, 4001, 4003, 4401, 4403)

/**
 * Owns the live gateway WebSocket session.
 *
 * Contract:
 * - connects against SharedNodeConfigHolder.active.wsUrl
 * - emits received text messages
 * - reconnects with bounded exponential backoff
 */
@Singleton
class GatewayWebSocketClient(
    private val configHolder: SharedNodeConfigHolder,
    private val runtime: GatewayWebSocketRuntime,
    private val gatewayAuthenticator: Lazy<GatewayAuthenticator>? = null,
    private val gatewayRequestSigner: GatewayRequestSigner? = null
) {
    // Guards socket, both jobs, sessionId and reconnectAttempts; each read or write of these goes
    // through it.
    private val lock = Any()
    private val _state = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val state: StateFlow<ConnectionState> = _state.asStateFlow()

    // With 64 extra slots, tryEmit fails only while slow collectors leave the buffer full;
    // onMessage then falls back to a suspending emit on the runtime scope.
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    private var socket: WebSocket? = null
    private var reconnectJob: Job? = null
    private var heartbeatJob: Job? = null

    // Bumped on every connect/disconnect so callbacks from older sessions are ignored.
    private var sessionId: Long = 0
    private var reconnectAttempts: Int = 0

    // Cancelling the reconnect job here stops a pending retry from opening a second socket for an
    // older session.
    fun connect() {
        val previousSocket: WebSocket?
        val newSessionId: Long
        synchronized(lock) {
            sessionId += 1
            reconnectAttempts = 0
            reconnectJob?.cancel()
            reconnectJob = null
            heartbeatJob?.cancel()
            heartbeatJob = null
            previousSocket = socket
            socket = null
            newSessionId = sessionId
        }
        // The old socket is closed after the lock is released; its listener holds the old session
        // number, so its later callbacks fail the current-socket check and are ignored.
        previousSocket?.close(NORMAL_CLOSE_CODE, "replaced by connect")
        openSocket(newSessionId)
    }

    // Unlike connect, opens nothing; since the session number has moved on, a reconnect scheduled
    // by a late callback returns at its session check.
    fun disconnect() {
        val previousSocket: WebSocket?
        synchronized(lock) {
            sessionId += 1
            reconnectAttempts = 0
            reconnectJob?.cancel()
            reconnectJob = null
            heartbeatJob?.cancel()
            heartbeatJob = null
            previousSocket = socket
            socket = null
        }
        previousSocket?.close(NORMAL_CLOSE_CODE, "user disconnect")
        _state.value = ConnectionState.Idle
    }

    // A missing profile, missing URL or bad URL goes to failConnectionAttempt, which sets Failed
    // without scheduling a retry, so nothing reconnects until connect is called again.
    private fun openSocket(session: Long) {
        if (!isActiveSession(session)) return
        val profile = configHolder.active.value
            ?: run {
                failConnectionAttempt(session, "No active shared-node profile")
                return
            }
        val wsUrl = profile.wsUrl
            ?: run {
                failConnectionAttempt(session, "No active shared-node profile")
                return
            }
        _state.value = ConnectionState.Testing
        val request = try {
            Request.Builder()
                .url(wsUrl)
                .build()
        } catch (failure: IllegalArgumentException) {
            failConnectionAttempt(session, failure.message ?: "Invalid WebSocket URL")
            return
        }
        val authenticator = gatewayAuthenticator
        val signer = gatewayRequestSigner
        // If only one of the two is injected, the request is opened unsigned.
        if (authenticator != null && signer != null) {
            runtime.scope.launch {
                val authenticatedRequest = try {
                    val activeSession = authenticator.get().refreshIfNeeded()
                    signer.authenticate(request = request, token = activeSession)
                } catch (failure: RuntimeException) {
                    if (!isActiveSession(session)) return@launch
                    _state.value = ConnectionState.Failed(failure.message ?: "WebSocket auth failed")
                    scheduleReconnect(session)
                    return@launch
                }
                // connect or disconnect may have run during the token refresh; a stale session
                // must not open a socket.
                if (!isActiveSession(session)) return@launch
                openPreparedSocket(session = session, request = authenticatedRequest)
            }
            return
        }
        openPreparedSocket(session = session, request = request)
    }

    // The socket is opened outside the lock, then kept only if its session is still current;
    // otherwise it is closed as stale.
    private fun openPreparedSocket(session: Long, request: Request) {
        val newSocket = try {
            runtime.opener.open(request = request, listener = listenerFor(session))
        } catch (failure: RuntimeException) {
            failConnectionAttempt(session, failure.message ?: "WebSocket open failed")
            return
        }
        var replacedSocket: WebSocket? = null
        synchronized(lock) {
            if (session != sessionId) {
                replacedSocket = newSocket
            } else {
                socket = newSocket
            }
        }
        replacedSocket?.close(NORMAL_CLOSE_CODE, "stale socket")
    }

    private fun listenerFor(session: Long): WebSocketListener {
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(lock) {
                    if (!isCurrentSocketLocked(session, webSocket)) return
                    reconnectAttempts = 0
                }
                _state.value = ConnectionState.Connected()
                startHeartbeat(session, webSocket)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val canEmit = synchronized(lock) { isCurrentSocketLocked(session, webSocket) }
                if (!canEmit) return
                if (!_messages.tryEmit(text)) {
                    runtime.scope.launch { _messages.emit(text) }
                }
            }

            /**
             * Answers the server's close frame with a normal close so the handshake completes and
             * onClosed follows.
             */
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (!isCurrentSocket(session, webSocket)) return
                webSocket.close(NORMAL_CLOSE_CODE, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (!markSocketClosed(session, webSocket)) return
                // A close with code 1000 leaves the state unchanged but still schedules a
                // reconnect; only other codes set Failed and may invalidate auth.
                if (code != NORMAL_CLOSE_CODE) {
                    maybeInvalidateAuth(webSocket, code)
                    _state.value = ConnectionState.Failed("WebSocket closed: $code")
                }
                scheduleReconnect(session)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (!markSocketClosed(session, webSocket)) return
                // With no HTTP response the code becomes 0, which is never in the renew set, so no
                // token is invalidated.
                maybeInvalidateAuth(webSocket, response?.code ?: 0)
                _state.value = ConnectionState.Failed(t.message ?: "WebSocket failure")
                scheduleReconnect(session)
            }
        }
    }

    // Sends a ping frame every heartbeatIntervalMs while this socket stays current. A false result
    // from send cancels the socket and ends the loop.
    private fun startHeartbeat(session: Long, webSocket: WebSocket) {
        synchronized(lock) {
            if (!isCurrentSocketLocked(session, webSocket)) return
            heartbeatJob?.cancel()
            heartbeatJob = runtime.scope.launch {
                while (true) {
                    delay(runtime.heartbeatIntervalMs)
                    if (!isCurrentSocket(session, webSocket)) return@launch
                    val sent = webSocket.send(HEARTBEAT_FRAME)
                    if (!sent) {
                        webSocket.cancel()
                        return@launch
                    }
                }
            }
        }
    }

    // The delay comes from the attempt count before it is incremented. The job is launched outside
    // the lock, so the session is checked again afterwards and the new job is cancelled if connect
    // or disconnect ran in between.
    private fun scheduleReconnect(session: Long) {
        val delayMillis: Long
        synchronized(lock) {
            if (session != sessionId) return
            reconnectJob?.cancel()
            delayMillis = nextReconnectDelayMillis(reconnectAttempts)
            reconnectAttempts++
        }
        val newReconnectJob = runtime.scope.launch {
            delay(delayMillis)
            openSocket(session)
        }
        synchronized(lock) {
            if (session != sessionId) {
                newReconnectJob.cancel()
                return
            }
            reconnectJob = newReconnectJob
        }
    }

    // Clears the socket and jobs but, unlike the close paths, schedules no retry.
    private fun failConnectionAttempt(session: Long, reason: String) {
        synchronized(lock) {
            if (session != sessionId) return
            heartbeatJob?.cancel()
            heartbeatJob = null
            reconnectJob?.cancel()
            reconnectJob = null
            socket = null
        }
        _state.value = ConnectionState.Failed(reason)
    }

    // Returns true at most once per socket because it clears socket. When both onClosed and
    // onFailure arrive, only the first one reports and reconnects.
    private fun markSocketClosed(session: Long, webSocket: WebSocket): Boolean {
        synchronized(lock) {
            if (!isCurrentSocketLocked(session, webSocket)) return false
            heartbeatJob?.cancel()
            heartbeatJob = null
            socket = null
            return true
        }
    }

    private fun isActiveSession(session: Long): Boolean = synchronized(lock) { session == sessionId }

    private fun isCurrentSocket(session: Long, webSocket: WebSocket): Boolean {
        return synchronized(lock) { isCurrentSocketLocked(session, webSocket) }
    }

    // Callers must already hold lock; isCurrentSocket is the version that takes the lock itself.
    private fun isCurrentSocketLocked(session: Long, webSocket: WebSocket): Boolean {
        return session == sessionId && socket === webSocket
    }

    // The exponent is capped at 5, so the shift stays small. With a 2000 ms base and a 60000 ms
    // max, attempts 0 to 4 wait 2000, 4000, 8000, 16000 and 32000 ms; attempt 5 computes 64000 ms,
    // which is clamped to 60000, and every later attempt also gets 60000.
    private fun nextReconnectDelayMillis(attempt: Int): Long {
        val exponent = attempt.coerceAtMost(5)
        return minOf(runtime.reconnectBaseDelayMs * (1L shl exponent), runtime.reconnectMaxDelayMs)
    }

    private fun maybeInvalidateAuth(webSocket: WebSocket, code: Int) {
        val authenticator = gatewayAuthenticator ?: return
        if (code !in WEBSOCKET_AUTH_RENEW_CODES) return
        // Takes the text after the first space of the header the socket was opened with. A missing
        // header, a header with no space or a blank remainder gives null.
        val stale = webSocket.request().header(GATEWAY_AUTHORIZATION_HEADER)?.substringAfter(' ', "")?.ifBlank { null }
        runtime.scope.launch {
            authenticator.get().invalidate(stale)
        }
    }

    companion object {
        /**
         * Uses OkHttp's newWebSocket as the opener and an IO scope with a SupervisorJob, so one
         * failed coroutine does not cancel the heartbeat or reconnect jobs of others.
         */
        fun create(
            okHttpClient: OkHttpClient,
            configHolder: SharedNodeConfigHolder,
            gatewayAuthenticator: Lazy<GatewayAuthenticator>,
            gatewayRequestSigner: GatewayRequestSigner
        ): GatewayWebSocketClient {
            return GatewayWebSocketClient(
                configHolder = configHolder,
                runtime = GatewayWebSocketRuntime(
                    opener = { request, listener -> okHttpClient.newWebSocket(request, listener) },
                    scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
                    heartbeatIntervalMs = HEARTBEAT_INTERVAL_MS,
                    reconnectBaseDelayMs = RECONNECT_DELAY_BASE_MS,
                    reconnectMaxDelayMs = RECONNECT_DELAY_MAX_MS,
                ),
                gatewayAuthenticator = gatewayAuthenticator,
                gatewayRequestSigner = gatewayRequestSigner
            )
        }
    }
}
