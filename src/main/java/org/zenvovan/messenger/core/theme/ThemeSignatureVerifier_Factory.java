/*
 * Dagger factory for ThemeSignatureVerifier, which takes no dependencies, so get just calls
 * newInstance and through it the constructor.
 */
package org.zenvovan.messenger.core.theme;

import dagger.internal.Factory;

public final class ThemeSignatureVerifier_Factory implements Factory<ThemeSignatureVerifier> {
  @Override
  public ThemeSignatureVerifier get() {
    return newInstance();
  }

  public static ThemeSignatureVerifier_Factory create() {
    // The factory is stateless, so it is shared through one InstanceHolder singleton.
    return InstanceHolder.INSTANCE;
  }

  public static ThemeSignatureVerifier newInstance() {
    return new ThemeSignatureVerifier();
  }

  private static final class InstanceHolder {
    static final ThemeSignatureVerifier_Factory INSTANCE = new ThemeSignatureVerifier_Factory();
  }
}
