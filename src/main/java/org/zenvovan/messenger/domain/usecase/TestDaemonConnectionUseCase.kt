package org.zenvovan.messenger.domain.usecase

import javax.inject.Inject
import org.zenvovan.messenger.core.network.ConnectionState
import org.zenvovan.messenger.data.repository.ConnectionRepository
import org.zenvovan.messenger.rpc.DaemonConnectionProfile

/**
 * Settings' Test Connection: probes [profile] with a JSON-RPC `getblockchaininfo` over TLS with
 * the profile's certificate pin and Basic auth, through the repository's daemon data source.
 * Nothing is saved; the result is Connected or Failed with a readable reason.
 */
class TestDaemonConnectionUseCase @Inject constructor(
    private val connectionRepository: ConnectionRepository,
) {
    suspend operator fun invoke(profile: DaemonConnectionProfile): ConnectionState =
        connectionRepository.testConnection(profile)
}
