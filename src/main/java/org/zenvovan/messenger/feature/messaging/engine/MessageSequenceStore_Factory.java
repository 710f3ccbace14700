/*
 * Builds MessageSequenceStore for Dagger from a SettingsDao provider and a MessagingClock
 * provider. The graph gets a factory from create, because the constructor is private. Each get
 * reads both providers, settings first, and passes them to newInstance, which calls the store
 * constructor.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.SettingsDao;

public final class MessageSequenceStore_Factory implements Factory<MessageSequenceStore> {
  private final Provider<SettingsDao> settingsProvider;

  private final Provider<MessagingClock> clockProvider;

  private MessageSequenceStore_Factory(Provider<SettingsDao> settingsProvider,
      Provider<MessagingClock> clockProvider) {
    this.settingsProvider = settingsProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public MessageSequenceStore get() {
    // A new store is built on every call; if several stores are built, they share underlying
    // settings only through the DAO they are given.
    return newInstance(settingsProvider.get(), clockProvider.get());
  }

  public static MessageSequenceStore_Factory create(Provider<SettingsDao> settingsProvider,
      Provider<MessagingClock> clockProvider) {
    return new MessageSequenceStore_Factory(settingsProvider, clockProvider);
  }

  /**
   * Static, so callers holding both dependencies can build the store directly.
   */
  public static MessageSequenceStore newInstance(SettingsDao settings, MessagingClock clock) {
    return new MessageSequenceStore(settings, clock);
  }
}
