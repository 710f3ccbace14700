/*
 * Declares suspend calls for storing the access mode and a daemon connection profile, and for
 * checking whether a profile can connect.
 */
package org.zenvovan.messenger.data.repository

import org.zenvovan.messenger.core.network.ConnectionState
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

interface ConnectionRepository {
    suspend fun getAccessMode(): AppAccessMode?
    suspend fun saveAccessMode(mode: AppAccessMode)
    suspend fun getSavedProfile(): DaemonConnectionProfile?
    suspend fun saveProfile(profile: DaemonConnectionProfile)
    suspend fun clearProfile()
    /**
     * The profile is a parameter, so a profile can be checked before saveProfile stores it.
     */
    suspend fun testConnection(profile: DaemonConnectionProfile): ConnectionState
}
