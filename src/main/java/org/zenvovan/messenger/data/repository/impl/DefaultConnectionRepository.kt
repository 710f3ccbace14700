/*
 * Implements ConnectionRepository as a singleton that keeps no state. Storage calls go to
 * EncryptedPrefsStore, and the connection check goes to DaemonRpcDataSource. The access mode is
 * stored as its storageValue string and decoded back on read. The daemon profile is handed to the
 * store as an object. Each method makes exactly one call to a dependency.
 */
package org.zenvovan.messenger.data.repository.impl

import javax.inject.Inject
import javax.inject.Singleton

import org.zenvovan.messenger.core.crypto.EncryptedPrefsStore
import org.zenvovan.messenger.core.network.ConnectionState
import org.zenvovan.messenger.core.network.DaemonRpcDataSource
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.data.repository.ConnectionRepository
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

@Singleton
class DefaultConnectionRepository @Inject constructor(
    private val encryptedPrefsStore: EncryptedPrefsStore,
    private val daemonRpcDataSource: DaemonRpcDataSource
) : ConnectionRepository {
    /**
     * A missing or unrecognised stored string decodes to null, so callers must treat null as "mode
     * not yet chosen".
     */
    override suspend fun getAccessMode(): AppAccessMode? =
        AppAccessMode.fromStorageValue(encryptedPrefsStore.loadAccessMode())

    override suspend fun saveAccessMode(mode: AppAccessMode) {
        encryptedPrefsStore.saveAccessMode(mode.storageValue)
    }

    override suspend fun getSavedProfile(): DaemonConnectionProfile? = encryptedPrefsStore.loadDaemonProfile()

    override suspend fun saveProfile(profile: DaemonConnectionProfile) {
        encryptedPrefsStore.saveDaemonProfile(profile)
    }

    override suspend fun clearProfile() {
        encryptedPrefsStore.clearDaemonProfile()
    }

    override suspend fun testConnection(profile: DaemonConnectionProfile): ConnectionState {
        // This only checks the connection and does not store the profile; callers still need
        // saveProfile to keep it.
        return daemonRpcDataSource.testConnection(profile)
    }
}
