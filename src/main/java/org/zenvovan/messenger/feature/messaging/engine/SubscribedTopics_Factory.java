/*
 * Supplies new SubscribedTopics instances, which need no dependencies. The factory is therefore
 * stateless, and create() returns a single shared instance from a holder class that is initialised
 * on first use.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;

public final class SubscribedTopics_Factory implements Factory<SubscribedTopics> {
  @Override
  public SubscribedTopics get() {
    return newInstance();
  }

  public static SubscribedTopics_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SubscribedTopics newInstance() {
    return new SubscribedTopics();
  }

  private static final class InstanceHolder {
    static final SubscribedTopics_Factory INSTANCE = new SubscribedTopics_Factory();
  }
}
