/*
 * Keeps the daemon connection profile and an access-mode string in an EncryptedSharedPreferences
 * file. Entry names are encrypted deterministically with AES-SIV, so they can still be looked up
 * by name, and values are encrypted with AES-GCM under an AES-256 MasterKey. The profile is stored
 * as JSON through its generated serializer and decoded again on load. Writes use apply(), so they
 * return at once and nothing reports a failed disk write.
 */
package org.zenvovan.messenger.core.crypto

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

@Singleton
class AndroidEncryptedPrefsStore @Inject constructor(
    @ApplicationContext context: Context,
) : EncryptedPrefsStore {

    /**
     * ignoreUnknownKeys lets stored JSON that carries fields DaemonConnectionProfile no longer
     * declares still decode instead of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        PREF_FILE,
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override suspend fun saveDaemonProfile(profile: DaemonConnectionProfile) {
        prefs.edit().putString(KEY_DAEMON_PROFILE, json.encodeToString(DaemonConnectionProfile.serializer(), profile)).apply()
    }

    override suspend fun loadDaemonProfile(): DaemonConnectionProfile? {
        // A missing entry yields null, but a stored string that fails to parse makes
        // decodeFromString throw rather than return null.
        val encoded = prefs.getString(KEY_DAEMON_PROFILE, null) ?: return null
        return json.decodeFromString(DaemonConnectionProfile.serializer(), encoded)
    }

    override suspend fun clearDaemonProfile() {
        prefs.edit().remove(KEY_DAEMON_PROFILE).apply()
    }

    override suspend fun saveAccessMode(mode: String) {
        prefs.edit().putString(KEY_ACCESS_MODE, mode).apply()
    }

    /**
     * Null means no mode has been saved yet or the entry was never written.
     */
    override suspend fun loadAccessMode(): String? = prefs.getString(KEY_ACCESS_MODE, null)

    private companion object {
        const val PREF_FILE = "omega_secure_prefs"
        const val KEY_DAEMON_PROFILE = "daemon_profile"
        const val KEY_ACCESS_MODE = "access_mode"
    }
}
