/*
 * Checks a daemon connection profile only for local form completeness, without contacting any
 * daemon: blank host or RPC user yields Failed, otherwise NotYetVerified.
 */
package org.zenvovan.messenger.core.network

import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

@Singleton
class StubDaemonRpcDataSource @Inject constructor() : DaemonRpcDataSource {
    override suspend fun testConnection(profile: DaemonConnectionProfile): ConnectionState {
        // isBlank treats whitespace-only input such as "  " as missing.
        return if (profile.host.isBlank() || profile.rpcUser.isBlank()) {
            ConnectionState.Failed("Host and RPC user are required.")
        } else {
            ConnectionState.NotYetVerified(
                "RPC transport not implemented yet. This placeholder only validates local form completeness."
            )
        }
    }
}
