package org.zenvovan.messenger.feature.messaging.engine

/**
 * Engine-level constants: the transport vocabulary applied to cursors and
 * outbox rows, and the storage-key prefix for ingest cursors.
 */
object MessagingConstants {
    const val DM_INBOX_TOPIC = "dm"
    /**
     * Cursor keys are this prefix followed by the topic, built by MessagingCursorStore.
     */
    const val CURSOR_PREFIX = "messaging.cursor."
    const val DIRECTION_IN = "IN"
    const val DIRECTION_OUT = "OUT"
    const val TRANSPORT_ROOM = "room"
    const val TRANSPORT_DM = "dm"
}
