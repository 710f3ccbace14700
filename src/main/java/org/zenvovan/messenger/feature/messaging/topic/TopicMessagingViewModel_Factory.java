/*
 * Builds TopicMessagingViewModel objects for Dagger. The create method wraps a Provider of
 * MessagingEngine. Each get call takes an engine from that provider and hands it to newInstance,
 * which calls the constructor directly.
 */
package org.zenvovan.messenger.feature.messaging.topic;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine;

public final class TopicMessagingViewModel_Factory implements Factory<TopicMessagingViewModel> {
  private final Provider<MessagingEngine> engineProvider;

  private TopicMessagingViewModel_Factory(Provider<MessagingEngine> engineProvider) {
    this.engineProvider = engineProvider;
  }

  @Override
  public TopicMessagingViewModel get() {
    // The provider is asked again on every call, so whether engines are shared depends on how
    // MessagingEngine is scoped.
    return newInstance(engineProvider.get());
  }

  public static TopicMessagingViewModel_Factory create(Provider<MessagingEngine> engineProvider) {
    return new TopicMessagingViewModel_Factory(engineProvider);
  }

  public static TopicMessagingViewModel newInstance(MessagingEngine engine) {
    return new TopicMessagingViewModel(engine);
  }
}
