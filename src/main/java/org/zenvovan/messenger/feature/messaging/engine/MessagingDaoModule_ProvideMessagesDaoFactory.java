/*
 * Supplies MessagesDao to Dagger. Each get reads the OmegaDatabase provider and asks the single
 * MessagingDaoModule instance for the DAO.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;
import org.zenvovan.messenger.core.db.dao.MessagesDao;

public final class MessagingDaoModule_ProvideMessagesDaoFactory implements Factory<MessagesDao> {
  private final Provider<OmegaDatabase> dbProvider;

  private MessagingDaoModule_ProvideMessagesDaoFactory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MessagesDao get() {
    return provideMessagesDao(dbProvider.get());
  }

  public static MessagingDaoModule_ProvideMessagesDaoFactory create(
      Provider<OmegaDatabase> dbProvider) {
    return new MessagingDaoModule_ProvideMessagesDaoFactory(dbProvider);
  }

  public static MessagesDao provideMessagesDao(OmegaDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing DAO fails here rather than later at its first use.
    return Preconditions.checkNotNullFromProvides(MessagingDaoModule.INSTANCE.provideMessagesDao(db));
  }
}
