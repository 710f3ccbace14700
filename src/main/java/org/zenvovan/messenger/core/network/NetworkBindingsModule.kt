/*
 * Binds Dagger interfaces to their implementations, with OkHttpGatewayClient serving both
 * OmegaHttpClient and GatewayApiService, and LiveDaemonRpcDataSource serving DaemonRpcDataSource.
 */
package org.zenvovan.messenger.core.network

import dagger.Binds
import dagger.Module

@Module
abstract class NetworkBindingsModule {
    @Binds
    abstract fun bindDaemonRpcDataSource(impl: LiveDaemonRpcDataSource): DaemonRpcDataSource

    @Binds
    abstract fun bindOmegaHttpClient(impl: OkHttpGatewayClient): OmegaHttpClient

    @Binds
    abstract fun bindGatewayApiService(impl: OkHttpGatewayClient): GatewayApiService
}
