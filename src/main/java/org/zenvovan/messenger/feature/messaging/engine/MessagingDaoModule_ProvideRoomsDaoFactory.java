/*
 * Supplies RoomsDao to Dagger. Each get reads the OmegaDatabase provider and passes the database
 * to the MessagingDaoModule instance's provideRoomsDao.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;
import org.zenvovan.messenger.core.db.dao.RoomsDao;

public final class MessagingDaoModule_ProvideRoomsDaoFactory implements Factory<RoomsDao> {
  private final Provider<OmegaDatabase> dbProvider;

  private MessagingDaoModule_ProvideRoomsDaoFactory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RoomsDao get() {
    return provideRoomsDao(dbProvider.get());
  }

  public static MessagingDaoModule_ProvideRoomsDaoFactory create(
      Provider<OmegaDatabase> dbProvider) {
    return new MessagingDaoModule_ProvideRoomsDaoFactory(dbProvider);
  }

  public static RoomsDao provideRoomsDao(OmegaDatabase db) {
    // checkNotNullFromProvides turns a null return into an immediate NullPointerException, so
    // consumers can assume a non-null RoomsDao.
    return Preconditions.checkNotNullFromProvides(MessagingDaoModule.INSTANCE.provideRoomsDao(db));
  }
}
