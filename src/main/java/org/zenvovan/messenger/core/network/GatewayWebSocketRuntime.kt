/*
 * Bundles the opener, the coroutine scope and the heartbeat and reconnect timings that the
 * WebSocket client reads.
 */
package org.zenvovan.messenger.core.network

import kotlinx.coroutines.CoroutineScope

data class GatewayWebSocketRuntime(
    val opener: GatewayWebSocketOpener,
    val scope: CoroutineScope,
    val heartbeatIntervalMs: Long = 25_000L,
    val reconnectBaseDelayMs: Long = 2_000L,
    val reconnectMaxDelayMs: Long = 60_000L,
)
