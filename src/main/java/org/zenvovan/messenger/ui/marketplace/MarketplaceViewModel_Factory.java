/*
 * Builds MarketplaceViewModel objects for Dagger: create wraps a ListingRepository provider, and
 * each get reads that provider and passes the repository to newInstance, which calls the
 * constructor.
 */
package org.zenvovan.messenger.ui.marketplace;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MarketplaceViewModel_Factory implements Factory<MarketplaceViewModel> {
  private final Provider<ListingRepository> repositoryProvider;

  private MarketplaceViewModel_Factory(Provider<ListingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MarketplaceViewModel get() {
    // The provider is asked on every call, so each get returns a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static MarketplaceViewModel_Factory create(
      Provider<ListingRepository> repositoryProvider) {
    return new MarketplaceViewModel_Factory(repositoryProvider);
  }

  public static MarketplaceViewModel newInstance(ListingRepository repository) {
    return new MarketplaceViewModel(repository);
  }
}
