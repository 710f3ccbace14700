/*
 * Supplies OutboxDao to Dagger. Each get reads the OmegaDatabase provider and asks the shared
 * MessagingDaoModule instance for the outbox DAO.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;
import org.zenvovan.messenger.core.db.dao.OutboxDao;

public final class MessagingDaoModule_ProvideOutboxDaoFactory implements Factory<OutboxDao> {
  private final Provider<OmegaDatabase> dbProvider;

  private MessagingDaoModule_ProvideOutboxDaoFactory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public OutboxDao get() {
    return provideOutboxDao(dbProvider.get());
  }

  public static MessagingDaoModule_ProvideOutboxDaoFactory create(
      Provider<OmegaDatabase> dbProvider) {
    return new MessagingDaoModule_ProvideOutboxDaoFactory(dbProvider);
  }

  public static OutboxDao provideOutboxDao(OmegaDatabase db) {
    // A null result from the module method throws a NullPointerException here, so callers never
    // receive a null OutboxDao from this factory.
    return Preconditions.checkNotNullFromProvides(MessagingDaoModule.INSTANCE.provideOutboxDao(db));
  }
}
