/*
 * Dagger module that binds AndroidTrollboxLocalStateStore as the singleton TrollboxLocalStateStore
 * injected into TrollboxRepository.
 */
package org.zenvovan.messenger.feature.trollbox

import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class TrollboxModule {
    @Binds
    @Singleton
    abstract fun bindLocalStateStore(impl: AndroidTrollboxLocalStateStore): TrollboxLocalStateStore
}
