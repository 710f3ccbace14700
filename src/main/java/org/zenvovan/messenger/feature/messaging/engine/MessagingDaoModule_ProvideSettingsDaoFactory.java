/*
 * Supplies SettingsDao to Dagger. The sequence store and the cursor store both depend on it. Each
 * get reads the OmegaDatabase provider and asks the MessagingDaoModule instance for the DAO.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;
import org.zenvovan.messenger.core.db.dao.SettingsDao;

public final class MessagingDaoModule_ProvideSettingsDaoFactory implements Factory<SettingsDao> {
  private final Provider<OmegaDatabase> dbProvider;

  private MessagingDaoModule_ProvideSettingsDaoFactory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SettingsDao get() {
    return provideSettingsDao(dbProvider.get());
  }

  public static MessagingDaoModule_ProvideSettingsDaoFactory create(
      Provider<OmegaDatabase> dbProvider) {
    return new MessagingDaoModule_ProvideSettingsDaoFactory(dbProvider);
  }

  public static SettingsDao provideSettingsDao(OmegaDatabase db) {
    // A null return from the module method fails at once with a NullPointerException instead of
    // reaching the stores that read settings.
    return Preconditions.checkNotNullFromProvides(MessagingDaoModule.INSTANCE.provideSettingsDao(db));
  }
}
