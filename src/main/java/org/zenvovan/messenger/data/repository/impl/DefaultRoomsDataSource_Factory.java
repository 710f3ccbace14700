/*
 * Supplies DefaultRoomsDataSource to Dagger by wrapping whatever RoomRepository the graph
 * provides. Each get reads that provider and passes the repository to newInstance, which calls the
 * constructor. The factory is reached only through create.
 */
package org.zenvovan.messenger.data.repository.impl;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.data.repository.RoomRepository;

public final class DefaultRoomsDataSource_Factory implements Factory<DefaultRoomsDataSource> {
  /**
   * Typed to the RoomRepository interface, so the data source receives whichever implementation
   * the graph binds to that type.
   */
  private final Provider<RoomRepository> roomRepositoryProvider;

  private DefaultRoomsDataSource_Factory(Provider<RoomRepository> roomRepositoryProvider) {
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public DefaultRoomsDataSource get() {
    return newInstance(roomRepositoryProvider.get());
  }

  public static DefaultRoomsDataSource_Factory create(
      Provider<RoomRepository> roomRepositoryProvider) {
    return new DefaultRoomsDataSource_Factory(roomRepositoryProvider);
  }

  public static DefaultRoomsDataSource newInstance(RoomRepository roomRepository) {
    return new DefaultRoomsDataSource(roomRepository);
  }
}
