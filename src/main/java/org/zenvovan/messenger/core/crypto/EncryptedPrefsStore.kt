package org.zenvovan.messenger.core.crypto

import org.zenvovan.messenger.rpc.DaemonConnectionProfile

/**
 * Encrypted key-value storage for the saved own-daemon profile and the chosen access mode.
 */
interface EncryptedPrefsStore {
    suspend fun saveDaemonProfile(profile: DaemonConnectionProfile)

    /** null when no profile is saved. */
    suspend fun loadDaemonProfile(): DaemonConnectionProfile?

    suspend fun clearDaemonProfile()

    suspend fun saveAccessMode(mode: String)

    /** null when no mode is saved. */
    suspend fun loadAccessMode(): String?
}
