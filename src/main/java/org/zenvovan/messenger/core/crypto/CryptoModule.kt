/*
 * A Dagger module that binds four crypto interfaces to their implementation classes, so code that
 * injects an interface receives the constructor-injected class.
 */
package org.zenvovan.messenger.core.crypto

import dagger.Binds
import dagger.Module

@Module
abstract class CryptoModule {
    @Binds
    abstract fun bindDatabasePassphraseProvider(
        impl: EncryptedDatabasePassphraseProvider,
    ): DatabasePassphraseProvider

    @Binds
    abstract fun bindEncryptedPrefsStore(impl: AndroidEncryptedPrefsStore): EncryptedPrefsStore

    @Binds
    abstract fun bindSmsgKeyVault(impl: AndroidSmsgKeyVault): SmsgKeyVault

    @Binds
    abstract fun bindSmsgCipher(impl: SmsgCipherImpl): SmsgCipher
}
