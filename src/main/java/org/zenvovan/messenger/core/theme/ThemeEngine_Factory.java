/*
 * Dagger factory for ThemeEngine: create stores a ThemeValidator provider, and get resolves it and
 * passes the validator to newInstance, which calls the constructor.
 */
package org.zenvovan.messenger.core.theme;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ThemeEngine_Factory implements Factory<ThemeEngine> {
  private final Provider<ThemeValidator> validatorProvider;

  private ThemeEngine_Factory(Provider<ThemeValidator> validatorProvider) {
    this.validatorProvider = validatorProvider;
  }

  @Override
  public ThemeEngine get() {
    // Returns a new engine on each call, using whatever validator the provider yields.
    return newInstance(validatorProvider.get());
  }

  public static ThemeEngine_Factory create(Provider<ThemeValidator> validatorProvider) {
    return new ThemeEngine_Factory(validatorProvider);
  }

  public static ThemeEngine newInstance(ThemeValidator validator) {
    return new ThemeEngine(validator);
  }
}
