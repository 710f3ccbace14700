/*
 * Builds TrollboxRepository objects for Dagger from two providers, one for GatewayApiService and
 * one for TrollboxLocalStateStore. Each get call takes one instance from each provider and passes
 * both to newInstance, which calls the two-argument constructor.
 */
package org.zenvovan.messenger.feature.trollbox;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.network.GatewayApiService;

public final class TrollboxRepository_Factory implements Factory<TrollboxRepository> {
  private final Provider<GatewayApiService> gatewayProvider;

  private final Provider<TrollboxLocalStateStore> localStateStoreProvider;

  private TrollboxRepository_Factory(Provider<GatewayApiService> gatewayProvider,
      Provider<TrollboxLocalStateStore> localStateStoreProvider) {
    this.gatewayProvider = gatewayProvider;
    this.localStateStoreProvider = localStateStoreProvider;
  }

  @Override
  public TrollboxRepository get() {
    // The arguments are passed in the constructor's order, gateway first and then store, so they
    // must stay aligned if that signature changes.
    return newInstance(gatewayProvider.get(), localStateStoreProvider.get());
  }

  public static TrollboxRepository_Factory create(Provider<GatewayApiService> gatewayProvider,
      Provider<TrollboxLocalStateStore> localStateStoreProvider) {
    return new TrollboxRepository_Factory(gatewayProvider, localStateStoreProvider);
  }

  public static TrollboxRepository newInstance(GatewayApiService gateway,
      TrollboxLocalStateStore localStateStore) {
    // The store parameter uses the TrollboxLocalStateStore type, so any binding for it can be
    // supplied, not only the Android store.
    return new TrollboxRepository(gateway, localStateStore);
  }
}
