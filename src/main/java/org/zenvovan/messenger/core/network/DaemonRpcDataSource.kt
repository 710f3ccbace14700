/*
 * Contract for testing a connection profile and reporting the resulting state.
 */
package org.zenvovan.messenger.core.network

import org.zenvovan.messenger.rpc.DaemonConnectionProfile

interface DaemonRpcDataSource {
    suspend fun testConnection(profile: DaemonConnectionProfile): ConnectionState
}
