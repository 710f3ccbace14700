/*
 * Supplies RoomMessagingTransactionRunner instances built around the OmegaDatabase. create() keeps
 * the database provider, and each get() resolves it and constructs a new runner through
 * newInstance(). This factory never reuses a runner; whether runners share one database depends on
 * the provider.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;

public final class RoomMessagingTransactionRunner_Factory implements Factory<RoomMessagingTransactionRunner> {
  private final Provider<OmegaDatabase> dbProvider;

  private RoomMessagingTransactionRunner_Factory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RoomMessagingTransactionRunner get() {
    return newInstance(dbProvider.get());
  }

  public static RoomMessagingTransactionRunner_Factory create(Provider<OmegaDatabase> dbProvider) {
    return new RoomMessagingTransactionRunner_Factory(dbProvider);
  }

  public static RoomMessagingTransactionRunner newInstance(OmegaDatabase db) {
    return new RoomMessagingTransactionRunner(db);
  }
}
