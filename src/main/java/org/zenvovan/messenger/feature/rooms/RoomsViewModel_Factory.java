/*
 * Builds RoomsViewModel objects for Dagger. Each get call takes a RoomsDataSource from the wrapped
 * provider and passes it to newInstance, which calls the constructor.
 */
package org.zenvovan.messenger.feature.rooms;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RoomsViewModel_Factory implements Factory<RoomsViewModel> {
  private final Provider<RoomsDataSource> dataSourceProvider;

  private RoomsViewModel_Factory(Provider<RoomsDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public RoomsViewModel get() {
    return newInstance(dataSourceProvider.get());
  }

  public static RoomsViewModel_Factory create(Provider<RoomsDataSource> dataSourceProvider) {
    return new RoomsViewModel_Factory(dataSourceProvider);
  }

  public static RoomsViewModel newInstance(RoomsDataSource dataSource) {
    // Callers can use this static form to build the view-model directly from a data source they
    // already have.
    return new RoomsViewModel(dataSource);
  }
}
