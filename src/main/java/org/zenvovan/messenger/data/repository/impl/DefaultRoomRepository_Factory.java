/*
 * Builds DefaultRoomRepository for Dagger from an OmegaDatabase provider and a GatewayApiService
 * provider. A factory comes from create. Each get reads both providers, database first, and passes
 * the pair to newInstance, which calls the repository constructor in the same order.
 */
package org.zenvovan.messenger.data.repository.impl;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;
import org.zenvovan.messenger.core.network.GatewayApiService;

public final class DefaultRoomRepository_Factory implements Factory<DefaultRoomRepository> {
  private final Provider<OmegaDatabase> dbProvider;

  private final Provider<GatewayApiService> gatewayProvider;

  private DefaultRoomRepository_Factory(Provider<OmegaDatabase> dbProvider,
      Provider<GatewayApiService> gatewayProvider) {
    this.dbProvider = dbProvider;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public DefaultRoomRepository get() {
    // Both dependencies are fetched again on each call, so a fresh repository may see different
    // database or gateway objects unless the graph scopes them.
    return newInstance(dbProvider.get(), gatewayProvider.get());
  }

  public static DefaultRoomRepository_Factory create(Provider<OmegaDatabase> dbProvider,
      Provider<GatewayApiService> gatewayProvider) {
    return new DefaultRoomRepository_Factory(dbProvider, gatewayProvider);
  }

  /**
   * Usable without a graph when both dependencies are already at hand.
   */
  public static DefaultRoomRepository newInstance(OmegaDatabase db, GatewayApiService gateway) {
    return new DefaultRoomRepository(db, gateway);
  }
}
