/*
 * Stores the trollbox send-cooldown deadline, in epoch milliseconds, in a private
 * SharedPreferences file, so the deadline outlives the process. Writes go through
 * setCooldownUntilMs, and the repository reads the deadline back through cooldownUntilMs.
 */
package org.zenvovan.messenger.feature.trollbox

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AndroidTrollboxLocalStateStore @Inject constructor(
    @ApplicationContext context: Context,
) : TrollboxLocalStateStore {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, and a negative stored value is clamped to 0, so 0 always means no
     * cooldown.
     */
    override fun cooldownUntilMs(): Long =
        prefs.getLong(KEY_COOLDOWN_UNTIL_MS, 0L).coerceAtLeast(0L)

    override fun setCooldownUntilMs(value: Long) {
        // Zero or negative removes the key instead of storing it. apply() persists asynchronously.
        if (value <= 0L) {
            prefs.edit().remove(KEY_COOLDOWN_UNTIL_MS).apply()
        } else {
            prefs.edit().putLong(KEY_COOLDOWN_UNTIL_MS, value).apply()
        }
    }

    private companion object {
        const val PREFS_NAME = "trollbox_local_state"
        const val KEY_COOLDOWN_UNTIL_MS = "cooldown_until_ms"
    }
}
