/*
 * Fills the engine field of an existing ActiveChatService: injectMembers takes a MessagingEngine
 * from the provider and hands it to injectEngine, which assigns it.
 */
package org.zenvovan.messenger.service.chat;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine;

public final class ActiveChatService_MembersInjector implements MembersInjector<ActiveChatService> {
  private final Provider<MessagingEngine> engineProvider;

  private ActiveChatService_MembersInjector(Provider<MessagingEngine> engineProvider) {
    this.engineProvider = engineProvider;
  }

  @Override
  public void injectMembers(ActiveChatService instance) {
    injectEngine(instance, engineProvider.get());
  }

  public static MembersInjector<ActiveChatService> create(
      Provider<MessagingEngine> engineProvider) {
    return new ActiveChatService_MembersInjector(engineProvider);
  }

  /**
   * The value is stored without a null check, and the field is assigned directly, so it must be
   * visible from this package.
   */
  public static void injectEngine(ActiveChatService instance, MessagingEngine engine) {
    instance.engine = engine;
  }
}
