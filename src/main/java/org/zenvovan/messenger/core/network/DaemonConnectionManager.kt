/*
 * Keeps one daemon connection at a time and tracks its state. connect validates the profile,
 * proves the daemon answers a getblockchaininfo call, optionally starts a ZMQ subscriber, and only
 * then publishes the client and subscriber under the mutex. A session counter marks older attempts
 * as superseded, so they stop their own subscriber and leave shared state alone. call borrows the
 * current client and fails if no connect has finished.
 */
package org.zenvovan.messenger.core.network

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

import org.zenvovan.messenger.rpc.BlockchainInfoDto
import org.zenvovan.messenger.rpc.DaemonConnectionProfile
import org.zenvovan.messenger.rpc.OmegaRpcMethod
import org.zenvovan.messenger.rpc.RpcRequest
import org.zenvovan.messenger.rpc.ZmqEvent
import org.zenvovan.messenger.rpc.normalizeAndValidate

@Singleton
class DaemonConnectionManager @Inject constructor(
    private val json: Json
) {
    /**
     * Both fields are read and written only inside the mutex, and stay null until a connect
     * succeeds.
     */
    private var rpcClient: OkHttpDaemonRpcClientImpl? = null
    private var zmqSubscriber: ZmqSubscriberClient? = null

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Idle)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    /**
     * Late collectors miss past events. Once 128 are buffered, tryEmit drops the oldest, so the
     * ZMQ callback never blocks.
     */
    private val _zmqEvents = MutableSharedFlow<ZmqEvent>(
        replay = 0,
        extraBufferCapacity = 128,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val zmqEvents: SharedFlow<ZmqEvent> = _zmqEvents.asSharedFlow()

    private val mutex = Mutex()

    // Bumped on every connect/disconnect so that an older, still-running attempt can tell it was superseded.
    private val connectionSession = AtomicLong(0L)

    suspend fun connect(profile: DaemonConnectionProfile) {
        val normalizedProfile = try {
            normalizeAndValidate(profile)
        } catch (e: IllegalArgumentException) {
            // This returns before the session is bumped, so a bad profile does not supersede an
            // attempt already in flight.
            _connectionState.value = ConnectionState.Failed(e.message ?: "Invalid connection profile.")
            return
        }

        // For example, if this attempt gets session 3, any later connect or disconnect moves the
        // counter to 4 or more, which marks this attempt stale.
        val session = connectionSession.incrementAndGet()

        // The old subscriber is returned and stopped after the lock is released, so stop() never
        // runs while the mutex is held.
        val staleSubscriber = mutex.withLock {
            val subscriber = zmqSubscriber
            zmqSubscriber = null
            rpcClient = null
            _connectionState.value = ConnectionState.Testing
            subscriber
        }

        staleSubscriber?.stop()

        var createdSubscriber: ZmqSubscriberClient? = null
        try {
            val client = OkHttpDaemonRpcClientImpl(normalizedProfile, json)
            val request = RpcRequest(id = "init", method = OmegaRpcMethod.GetBlockChainInfo.wireName)
            // getblockchaininfo names the chain, not the daemon version, so none is reported.
            client.call(request) { response ->
                val resultElem = response.result ?: throw IOException("Null result from getblockchaininfo")
                // The decoded value is thrown away; the test call only proves that the result has
                // the expected shape.
                json.decodeFromJsonElement<BlockchainInfoDto>(resultElem)
            }

            // Without a ZMQ port, no subscriber exists and zmqEvents stays silent.
            normalizedProfile.zmqPort?.let { zmqPort ->
                createdSubscriber = ZmqSubscriberClient(normalizedProfile.host, zmqPort) { event ->
                    if (connectionSession.get() == session) {
                        _zmqEvents.tryEmit(event)
                    }
                }.also { it.start() }
            }

            // This cheap check runs before taking the lock. It is repeated inside the lock because
            // the session can change while waiting for it.
            if (connectionSession.get() != session) {
                createdSubscriber?.stop()
                return
            }

            mutex.withLock {
                if (connectionSession.get() != session) {
                    createdSubscriber?.stop()
                    return
                }
                rpcClient = client
                zmqSubscriber = createdSubscriber
                _connectionState.value = ConnectionState.Connected()
            }

        } catch (e: CancellationException) {
            // The subscriber is stopped and cancellation is rethrown without touching the state.
            createdSubscriber?.stop()
            throw e
        } catch (e: Exception) {
            createdSubscriber?.stop()
            // A stale attempt's error must not overwrite the state set by a newer connect or
            // disconnect.
            if (connectionSession.get() == session) {
                _connectionState.value = ConnectionState.Failed(e.toConnectionFailureMessage())
            }
        }
    }

    suspend fun disconnect() {
        val staleSubscriber = mutex.withLock {
            // The counter is bumped under the lock, so a connect that is waiting for the lock sees
            // the change and backs out.
            connectionSession.incrementAndGet()
            val subscriber = zmqSubscriber
            zmqSubscriber = null
            rpcClient = null
            _connectionState.value = ConnectionState.Idle
            subscriber
        }

        staleSubscriber?.stop()
    }

    suspend fun <T> call(method: OmegaRpcMethod, params: JsonArray = JsonArray(emptyList()), decode: (JsonElement?) -> T): T {
        val client = mutex.withLock {
            // Only the reference is read under the lock, so calls run concurrently and are not
            // aborted by a later disconnect.
            rpcClient
        } ?: throw IllegalStateException("Not connected to daemon")
        // The method's wire name doubles as the request id.
        val request = RpcRequest(id = method.wireName, method = method.wireName, params = params)
        return client.call(request) { response -> decode(response.result) }
    }
}
