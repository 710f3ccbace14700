/*
 * Provides the messaging DAOs and the transaction runner as singletons, all taken from the one
 * injected database handle, so every consumer in the singleton component works against the same
 * database.
 */
package org.zenvovan.messenger.feature.messaging.engine

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.zenvovan.messenger.core.db.OmegaDatabase
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.dao.RoomsDao
import org.zenvovan.messenger.core.db.dao.SettingsDao

/**
 * Hilt wiring for the DAOs the messaging layer needs, plus its
 * transaction runner, all backed by the same database handle.
 */
@Module
@InstallIn(SingletonComponent::class)
object MessagingDaoModule {
    @Provides
    @Singleton
    fun provideMessagesDao(db: OmegaDatabase): MessagesDao = db.messagesDao()

    @Provides
    @Singleton
    fun provideOutboxDao(db: OmegaDatabase): OutboxDao = db.outboxDao()

    @Provides
    @Singleton
    fun provideRoomsDao(db: OmegaDatabase): RoomsDao = db.roomsDao()

    @Provides
    @Singleton
    fun provideSettingsDao(db: OmegaDatabase): SettingsDao = db.settingsDao()

    /**
     * The runner is built on the same database handle that the DAOs above come from.
     */
    @Provides
    @Singleton
    fun provideTransactionRunner(db: OmegaDatabase): MessagingTransactionRunner =
        RoomMessagingTransactionRunner(db)
}
