/*
 * Builds MessagingCursorStore for Dagger from the same two inputs as the sequence store: a
 * SettingsDao provider and a MessagingClock provider. A factory comes from create. Each get reads
 * both providers and passes them through newInstance to the constructor.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.SettingsDao;

public final class MessagingCursorStore_Factory implements Factory<MessagingCursorStore> {
  private final Provider<SettingsDao> settingsProvider;

  private final Provider<MessagingClock> clockProvider;

  private MessagingCursorStore_Factory(Provider<SettingsDao> settingsProvider,
      Provider<MessagingClock> clockProvider) {
    this.settingsProvider = settingsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public MessagingCursorStore get() {
    // Each call builds a new cursor store. Both InboxSyncService_Factory and any other user get
    // separate instances unless the graph scopes this type.
    return newInstance(settingsProvider.get(), clockProvider.get());
  }

  public static MessagingCursorStore_Factory create(Provider<SettingsDao> settingsProvider,
      Provider<MessagingClock> clockProvider) {
    return new MessagingCursorStore_Factory(settingsProvider, clockProvider);
  }

  public static MessagingCursorStore newInstance(SettingsDao settings, MessagingClock clock) {
    return new MessagingCursorStore(settings, clock);
  }
}
