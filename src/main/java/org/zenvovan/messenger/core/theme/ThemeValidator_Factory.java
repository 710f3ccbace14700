/*
 * Dagger factory for ThemeValidator, which has no dependencies. get returns a new validator from
 * newInstance on each call.
 */
package org.zenvovan.messenger.core.theme;

import dagger.internal.Factory;

public final class ThemeValidator_Factory implements Factory<ThemeValidator> {
  @Override
  public ThemeValidator get() {
    return newInstance();
  }

  public static ThemeValidator_Factory create() {
    // The factory holds no state, so the factory itself is a single shared instance.
    return InstanceHolder.INSTANCE;
  }

  public static ThemeValidator newInstance() {
    return new ThemeValidator();
  }

  private static final class InstanceHolder {
    static final ThemeValidator_Factory INSTANCE = new ThemeValidator_Factory();
  }
}
