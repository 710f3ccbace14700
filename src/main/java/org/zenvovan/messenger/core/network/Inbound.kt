package org.zenvovan.messenger.core.network

import kotlinx.coroutines.flow.Flow

/**
 * A source of inbound ZMQ notifications: [warmup] connects and subscribes, [receive] yields the
 * events as they arrive, and [stop] disconnects and ends the flow.
 */
interface Inbound {
    suspend fun warmup(settings: ConnectionSettings)

    fun receive(): Flow<InboundEvent>

    suspend fun stop()
}
