/*
 * Binds SystemMessagingClock as the singleton MessagingClock that the engine receives.
 */
package org.zenvovan.messenger.feature.messaging.engine

import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class MessagingModule {
    @Binds
    @Singleton
    abstract fun bindClock(impl: SystemMessagingClock): MessagingClock
}
