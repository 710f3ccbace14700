/*
 * Fills the themeManager field of a MainActivity from a ThemeManager provider supplied at
 * creation.
 */
package org.zenvovan.messenger;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.theme.ThemeManager;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ThemeManager> themeManagerProvider;

  private MainActivity_MembersInjector(Provider<ThemeManager> themeManagerProvider) {
    this.themeManagerProvider = themeManagerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Calls get on the provider at each injection, then hands the value to the static setter.
    injectThemeManager(instance, themeManagerProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<ThemeManager> themeManagerProvider) {
    return new MainActivity_MembersInjector(themeManagerProvider);
  }

  /**
   * Writes the field directly, so MainActivity.themeManager cannot be private; this setter works
   * without an injector instance.
   */
  public static void injectThemeManager(MainActivity instance, ThemeManager themeManager) {
    instance.themeManager = themeManager;
  }
}
