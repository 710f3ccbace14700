package org.zenvovan.messenger.core.network

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.zenvovan.messenger.rpc.DaemonConnectionProfile
import org.zenvovan.messenger.rpc.DaemonRpcException
import org.zenvovan.messenger.rpc.OmegaRpcClient
import org.zenvovan.messenger.rpc.RpcRequest
import org.zenvovan.messenger.rpc.RpcResponse
import org.zenvovan.messenger.rpc.normalizeAndValidate

/**
 * [OmegaRpcClient] implementation backed by OkHttp.
 *
 * Runs each network call on [Dispatchers.IO] to keep blocking OkHttp I/O off
 * the main thread. Validates and normalises [profile] once at construction.
 */
class OkHttpDaemonRpcClientImpl(
    profile: DaemonConnectionProfile,
    private val json: Json,
) : OmegaRpcClient {
    /**
     * Must stay first: initialisers run in declaration order, and the next three read
     * this.profile.
     */
    private val profile = normalizeAndValidate(profile)
    private val httpClient: OkHttpClient = buildClient(this.profile)
    private val endpoint = buildEndpoint(this.profile)
    /**
     * Built once; each request sends the same Basic header value.
     */
    private val credential: String = Credentials.basic(this.profile.rpcUser, this.profile.rpcPassword)

    override suspend fun <T> call(
        request: RpcRequest,
        decode: (RpcResponse) -> T,
    ): T = withContext(Dispatchers.IO) {
        val body = json.encodeToString(RpcRequest.serializer(), request).toRequestBody(JSON_MEDIA_TYPE)
        val httpRequest = Request.Builder()
            .url(endpoint)
            .post(body)
            .header("Authorization", credential)
            .header("Content-Type", "application/json")
            .build()
        // execute() blocks, which is why the call runs on Dispatchers.IO. use closes the response
        // even when this block throws.
        httpClient.newCall(httpRequest).execute().use { response ->
            val text = response.body?.string()
                ?: throw IOException("Empty RPC response from daemon")
            // HTTP 500 may carry a JSON-RPC error body, so it is parsed; other
            // non-success codes are treated as transport-level failures.
            if (!response.isSuccessful && response.code != 500) {
                // Only the first 200 characters of the body go into the message.
                throw IOException("Daemon HTTP ${response.code}: ${text.take(200)}")
            }
            val rpcResponse = json.decodeFromString(RpcResponse.serializer(), text)
            // A JSON-RPC error wins even with HTTP 500, so decode only sees responses without an
            // error.
            rpcResponse.error?.let { throw DaemonRpcException(code = it.code, message = it.message) }
            decode(rpcResponse)
        }
    }
}
