package org.zenvovan.messenger.core.network

private const val HEARTBEAT_INTERVAL_MS = 25_000L

private const val RECONNECT_DELAY_BASE_MS = 2_000L

private const val RECONNECT_DELAY_MAX_MS = 60_000L

private const val NORMAL_CLOSE_CODE = 1000

private const val HEARTBEAT_FRAME = """{"type":"ping"}"""

/**
 * Mixes HTTP statuses with 4000-range WebSocket close codes.
 */
internal val WEBSOCKET_AUTH_RENEW_CODES = setOf(401, 403, 4001, 4003, 4401, 4403)
