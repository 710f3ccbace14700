/*
 * Binds each gateway auth interface to its concrete implementation for Dagger, and supplies two
 * singleton function values: a clock giving epoch seconds and a nonce factory giving random hex
 * strings.
 */
package org.zenvovan.messenger.core.network.auth

import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Binds the gateway auth collaborators and provides the auth clock and nonce
 * factory.
 */
@Module
abstract class GatewayAuthModule {

    @Binds
    abstract fun bindGatewayAuthenticator(impl: DefaultGatewayAuthenticator): GatewayAuthenticator

    @Binds
    abstract fun bindGatewayRequestSigner(impl: DefaultGatewayRequestSigner): GatewayRequestSigner

    @Binds
    abstract fun bindGatewayAuthTokenStore(impl: EncryptedGatewayAuthTokenStore): GatewayAuthTokenStore

    @Binds
    abstract fun bindGatewayDeviceKeypair(impl: AndroidGatewayDeviceKeypair): GatewayDeviceKeypair

    companion object {
        /**
         * Truncates to whole seconds, so 1999 ms reads as 1.
         */
        @Provides
        @Singleton
        fun provideGatewayAuthClock(): () -> Long = { epochSeconds() }

        /**
         * The singleton is the function reference, not one nonce; each call yields 16 fresh random
         * bytes as 32 hex characters.
         */
        @Provides
        @Singleton
        fun provideGatewayAuthNonceFactory(): () -> String = ::randomGatewayAuthNonce
    }
}
