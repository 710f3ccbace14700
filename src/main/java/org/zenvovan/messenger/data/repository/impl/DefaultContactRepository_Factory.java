/*
 * Supplies DefaultContactRepository to Dagger. Each get reads the OmegaDatabase provider and
 * passes the database to newInstance, which calls the constructor. The constructor is private, so
 * create is the only way to get a factory.
 */
package org.zenvovan.messenger.data.repository.impl;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;

public final class DefaultContactRepository_Factory implements Factory<DefaultContactRepository> {
  private final Provider<OmegaDatabase> dbProvider;

  private DefaultContactRepository_Factory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DefaultContactRepository get() {
    // A new repository is built on every call, so any sharing comes from the graph's scoping.
    return newInstance(dbProvider.get());
  }

  public static DefaultContactRepository_Factory create(Provider<OmegaDatabase> dbProvider) {
    return new DefaultContactRepository_Factory(dbProvider);
  }

  public static DefaultContactRepository newInstance(OmegaDatabase db) {
    return new DefaultContactRepository(db);
  }
}
