/*
 * Builds TrollboxViewModel objects for Dagger. Each get call takes a TrollboxRepository from the
 * wrapped provider and passes it to newInstance, which calls the constructor.
 */
package org.zenvovan.messenger.feature.trollbox;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrollboxViewModel_Factory implements Factory<TrollboxViewModel> {
  private final Provider<TrollboxRepository> repositoryProvider;

  private TrollboxViewModel_Factory(Provider<TrollboxRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TrollboxViewModel get() {
    // The provider is asked on every call, so repository sharing follows the repository's own
    // scope.
    return newInstance(repositoryProvider.get());
  }

  public static TrollboxViewModel_Factory create(
      Provider<TrollboxRepository> repositoryProvider) {
    return new TrollboxViewModel_Factory(repositoryProvider);
  }

  public static TrollboxViewModel newInstance(TrollboxRepository repository) {
    return new TrollboxViewModel(repository);
  }
}
