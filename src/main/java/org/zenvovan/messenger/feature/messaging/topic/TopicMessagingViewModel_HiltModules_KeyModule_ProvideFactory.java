/*
 * Exposes KeyModule's boolean to Dagger as a Factory of Boolean. Every create call returns one
 * shared instance, and get boxes the primitive result.
 */
package org.zenvovan.messenger.feature.messaging.topic;

import dagger.internal.Factory;

public final class TopicMessagingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopicMessagingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopicMessagingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built only when this holder class is first initialized, which happens on the first
   * create call.
   */
  private static final class InstanceHolder {
    static final TopicMessagingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopicMessagingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
