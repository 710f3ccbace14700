/*
 * Supplies Dagger with the shared singleton OkHttpClient, the gateway WebSocket client built on
 * top of it, and a Json instance that tolerates unknown fields.
 */
package org.zenvovan.messenger.core.network

import dagger.Lazy
import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient

import org.zenvovan.messenger.core.network.auth.GatewayAuthenticator
import org.zenvovan.messenger.core.network.auth.GatewayRequestSigner

@Module
object NetworkModule {
    /**
     * Failed connections are not retried automatically. Connect, read and write each time out
     * after 30 seconds, and a whole call is capped at 45 seconds. HTTP/2 and WebSocket connections
     * are pinged every 30 seconds.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .retryOnConnectionFailure(false)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    /**
     * GatewayAuthenticator is injected as a Lazy, so Dagger does not create it until get is called
     * on the wrapper. The WebSocket client reuses the shared OkHttpClient and its timeouts.
     */
    @Provides
    @Singleton
    fun provideGatewayWebSocketClient(
        okHttpClient: OkHttpClient,
        configHolder: SharedNodeConfigHolder,
        gatewayAuthenticator: Lazy<GatewayAuthenticator>,
        gatewayRequestSigner: GatewayRequestSigner,
    ): GatewayWebSocketClient = GatewayWebSocketClient.create(
        okHttpClient = okHttpClient,
        configHolder = configHolder,
        gatewayAuthenticator = gatewayAuthenticator,
        gatewayRequestSigner = gatewayRequestSigner,
    )

    /**
     * [ignoreUnknownKeys] = true makes unknown JSON fields be skipped instead of
     * being rejected as deserialization errors.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json { ignoreUnknownKeys = true }
}
