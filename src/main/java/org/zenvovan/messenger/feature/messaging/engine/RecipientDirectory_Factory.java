/*
 * Supplies new RecipientDirectory instances, which take no dependencies. The factory itself is
 * therefore stateless, and create() always returns one shared instance from a lazily loaded holder
 * class.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;

public final class RecipientDirectory_Factory implements Factory<RecipientDirectory> {
  @Override
  public RecipientDirectory get() {
    return newInstance();
  }

  public static RecipientDirectory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RecipientDirectory newInstance() {
    return new RecipientDirectory();
  }

  private static final class InstanceHolder {
    static final RecipientDirectory_Factory INSTANCE = new RecipientDirectory_Factory();
  }
}
