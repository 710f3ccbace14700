package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.core.db.dao.SettingsDao
import org.zenvovan.messenger.core.db.entity.SettingEntity

/**
 * Per-topic ingest cursors, persisted in the settings table. A topic never
 * stored, or stored with an empty cursor, reads as null.
 */
@Singleton
class MessagingCursorStore @Inject constructor(
    private val settings: SettingsDao,
    private val clock: MessagingClock,
) {
    suspend fun read(topic: String?): String? {
        return settings.findByKey(keyFor(topic))?.value?.takeIf { it.isNotEmpty() }
    }

    /**
     * A null cursor is stored as an empty string, which read() returns as null.
     */
    suspend fun write(topic: String?, cursor: String?) {
        settings.upsert(
            SettingEntity(
                key = keyFor(topic),
                value = cursor ?: "",
                updatedAtEpochSeconds = clock.nowEpochSeconds(),
            ),
        )
    }

    /**
     * Kotlin turns a null topic into the text "null", so every null topic shares one key.
     */
    private fun keyFor(topic: String?) = MessagingConstants.CURSOR_PREFIX + topic
}
