/*
 * Produces DefaultMessageRepository for Dagger from a single OmegaDatabase provider. The provider
 * is read once per get, and the result goes through newInstance to the constructor. The factory
 * itself is obtained only through create.
 */
package org.zenvovan.messenger.data.repository.impl;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;

public final class DefaultMessageRepository_Factory implements Factory<DefaultMessageRepository> {
  private final Provider<OmegaDatabase> dbProvider;

  private DefaultMessageRepository_Factory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DefaultMessageRepository get() {
    // Builds a new repository on every call; any single shared instance has to come from scoping
    // in the graph.
    return newInstance(dbProvider.get());
  }

  public static DefaultMessageRepository_Factory create(Provider<OmegaDatabase> dbProvider) {
    return new DefaultMessageRepository_Factory(dbProvider);
  }

  public static DefaultMessageRepository newInstance(OmegaDatabase db) {
    return new DefaultMessageRepository(db);
  }
}
