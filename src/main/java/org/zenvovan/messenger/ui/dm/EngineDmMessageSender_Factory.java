package org.zenvovan.messenger.ui.dm;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine;

/**
 * Builds an EngineDmMessageSender that wraps the MessagingEngine taken from its provider.
 */
public final class EngineDmMessageSender_Factory implements Factory<EngineDmMessageSender> {
  private final Provider<MessagingEngine> engineProvider;

  private EngineDmMessageSender_Factory(
      Provider<MessagingEngine> engineProvider) {
    this.engineProvider = engineProvider;
  }

  /**
   * The engine is fetched again on each call, and a new sender is returned every time.
   */
  @Override
  public EngineDmMessageSender get() {
    return newInstance(engineProvider.get());
  }

  public static EngineDmMessageSender_Factory create(
      Provider<MessagingEngine> engineProvider) {
    return new EngineDmMessageSender_Factory(engineProvider);
  }

  public static EngineDmMessageSender newInstance(
      MessagingEngine engine) {
    return new EngineDmMessageSender(engine);
  }
}
