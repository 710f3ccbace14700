package org.zenvovan.messenger.core.network

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

import org.zenvovan.messenger.rpc.BlockchainInfoDto
import org.zenvovan.messenger.rpc.DaemonConnectionProfile
import org.zenvovan.messenger.rpc.OmegaRpcMethod
import org.zenvovan.messenger.rpc.RpcRequest
import org.zenvovan.messenger.rpc.normalizeAndValidate

/**
 * Tests Omega daemon JSON-RPC connectivity using [OkHttpDaemonRpcClientImpl]
 * for the RPC calls and OkHttp Basic Auth credential composition.
 *
 * Always issues a real `getblockchaininfo` RPC call to verify credentials and
 * daemon reachability. All [Exception] types except [CancellationException] are mapped to
 * [ConnectionState.Failed] via [toConnectionFailureMessage].
 */
@Singleton
class LiveDaemonRpcDataSource @Inject constructor(
    private val json: Json,
) : DaemonRpcDataSource {

    override suspend fun testConnection(profile: DaemonConnectionProfile): ConnectionState {
        // Validation errors become Failed before any network work; the fallback text covers
        // exceptions without a message.
        val normalizedProfile = try {
            normalizeAndValidate(profile)
        } catch (e: IllegalArgumentException) {
            return ConnectionState.Failed(e.message ?: "Invalid connection profile.")
        }

        return try {
            // A fresh client per test uses the profile under test rather than any shared
            // configuration.
            val client = OkHttpDaemonRpcClientImpl(normalizedProfile, json)
            // getblockchaininfo names the chain, not the daemon version, so none is reported.
            client.call(
                request = RpcRequest(
                    id = "test",
                    method = OmegaRpcMethod.GetBlockChainInfo.wireName,
                ),
                decode = { response ->
                    val el = response.result ?: throw IOException("Null result from getblockchaininfo")
                    json.decodeFromJsonElement(BlockchainInfoDto.serializer(), el)
                },
            )
            ConnectionState.Connected()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Covers transport errors, daemon RPC errors, HTTP status failures and decoding errors
            // alike.
            ConnectionState.Failed(e.toConnectionFailureMessage())
        }
    }
}
