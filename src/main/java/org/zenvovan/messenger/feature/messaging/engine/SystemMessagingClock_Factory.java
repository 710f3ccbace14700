/*
 * Supplies new SystemMessagingClock instances with no dependencies. The stateless factory is
 * shared: create() returns the instance held by InstanceHolder, which the JVM initialises only
 * when create() first touches it.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;

public final class SystemMessagingClock_Factory implements Factory<SystemMessagingClock> {
  @Override
  public SystemMessagingClock get() {
    return newInstance();
  }

  public static SystemMessagingClock_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SystemMessagingClock newInstance() {
    return new SystemMessagingClock();
  }

  private static final class InstanceHolder {
    static final SystemMessagingClock_Factory INSTANCE = new SystemMessagingClock_Factory();
  }
}
