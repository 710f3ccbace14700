/*
 * Tells Dagger which concrete class to supply for each repository, data source, sender and
 * resolver interface. Every method is an abstract @Binds whose parameter type is the
 * implementation and whose return type is the interface, so Dagger writes the wiring and no bodies
 * exist. Each implementation must itself be constructible by Dagger. Scope comes from the
 * implementation, so the @Singleton DefaultRoomsDataSource is shared by everyone who injects
 * RoomsDataSource.
 */
package org.zenvovan.messenger.di

import dagger.Binds
import dagger.Module
import org.zenvovan.messenger.data.repository.ConnectionRepository
import org.zenvovan.messenger.data.repository.ContactRepository
import org.zenvovan.messenger.data.repository.MessageRepository
import org.zenvovan.messenger.data.repository.RoomRepository
import org.zenvovan.messenger.data.repository.impl.DefaultConnectionRepository
import org.zenvovan.messenger.data.repository.impl.DefaultContactRepository
import org.zenvovan.messenger.data.repository.impl.DefaultMessageRepository
import org.zenvovan.messenger.data.repository.impl.DefaultRoomRepository
import org.zenvovan.messenger.data.repository.impl.DefaultRoomsDataSource
import org.zenvovan.messenger.feature.rooms.RoomsDataSource
import org.zenvovan.messenger.ui.dm.DmMessageSender
import org.zenvovan.messenger.ui.dm.DmSenderAddressResolver
import org.zenvovan.messenger.ui.dm.EngineDmMessageSender
import org.zenvovan.messenger.ui.dm.KeyVaultDmSenderAddressResolver
import org.zenvovan.messenger.ui.marketplace.ListingRepository
import org.zenvovan.messenger.ui.marketplace.SampleListingRepository

@Module
abstract class AppModule {

    /**
     * Requesting ContactRepository yields a DefaultContactRepository; the same pattern holds for
     * every method below.
     */
    @Binds
    abstract fun bindContactRepository(
        impl: DefaultContactRepository,
    ): ContactRepository

    @Binds
    abstract fun bindListingRepository(
        impl: SampleListingRepository,
    ): ListingRepository

    @Binds
    abstract fun bindConnectionRepository(
        impl: DefaultConnectionRepository,
    ): ConnectionRepository

    @Binds
    abstract fun bindRoomRepository(
        impl: DefaultRoomRepository,
    ): RoomRepository

    /**
     * DefaultRoomsDataSource takes a RoomRepository in its constructor, which the RoomRepository
     * binding above supplies. Dagger resolves this by type, so the order of methods in the module
     * does not matter.
     */
    @Binds
    abstract fun bindRoomsDataSource(
        impl: DefaultRoomsDataSource,
    ): RoomsDataSource

    @Binds
    abstract fun bindMessageRepository(
        impl: DefaultMessageRepository,
    ): MessageRepository

    /**
     * Binding a second implementation to DmMessageSender in the same component would be rejected
     * by Dagger as a duplicate binding.
     */
    @Binds
    abstract fun bindDmMessageSender(
        impl: EngineDmMessageSender,
    ): DmMessageSender

    @Binds
    abstract fun bindDmSenderAddressResolver(
        impl: KeyVaultDmSenderAddressResolver,
    ): DmSenderAddressResolver
}
