/*
 * Hands out per-sender-scope counters that go up by one on each call and are stored as decimal
 * strings in the settings table under a prefixed key. A mutex makes each read-increment-write
 * atomic, so concurrent callers in this process never receive the same value.
 */
package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.zenvovan.messenger.core.db.dao.SettingsDao
import org.zenvovan.messenger.core.db.entity.SettingEntity

@Singleton
class MessageSequenceStore @Inject constructor(
    private val settings: SettingsDao,
    private val clock: MessagingClock,
) {
    private val mutex = Mutex()

    suspend fun next(senderScope: String?): Long = mutex.withLock {
        // A null or blank scope falls back to the shared "local" counter.
        val key = SEQUENCE_PREFIX + (senderScope?.takeIf { it.isNotBlank() } ?: "local")
        // A missing row or a non-numeric value counts as 0, so the first call returns 1.
        val current = settings.findByKey(key)?.value?.toLongOrNull() ?: 0L
        val next = current + 1L
        settings.upsert(
            SettingEntity(
                key = key,
                value = next.toString(),
                updatedAtEpochSeconds = clock.nowEpochSeconds(),
            ),
        )
        next
    }

    private companion object {
        const val SEQUENCE_PREFIX = "messaging.sender-sequence."
    }
}
