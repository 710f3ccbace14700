/*
 * Supplies AccessModeViewModel objects: create wraps a ConnectionRepository provider, and each get
 * reads it and passes the result to newInstance, which calls the one-argument constructor.
 */
package org.zenvovan.messenger.ui.startup;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.data.repository.ConnectionRepository;

public final class AccessModeViewModel_Factory implements Factory<AccessModeViewModel> {
  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private AccessModeViewModel_Factory(
      Provider<ConnectionRepository> connectionRepositoryProvider) {
    this.connectionRepositoryProvider = connectionRepositoryProvider;
  }

  @Override
  public AccessModeViewModel get() {
    // The repository is fetched here rather than in the constructor, so building the factory early
    // does not require a repository until a view model is requested.
    return newInstance(connectionRepositoryProvider.get());
  }

  public static AccessModeViewModel_Factory create(
      Provider<ConnectionRepository> connectionRepositoryProvider) {
    return new AccessModeViewModel_Factory(connectionRepositoryProvider);
  }

  public static AccessModeViewModel newInstance(ConnectionRepository connectionRepository) {
    return new AccessModeViewModel(connectionRepository);
  }
}
