/*
 * Builds OmegaThemeManager for Dagger from three providers: a ThemeRepository, a ThemeEngine and a
 * Context. create only stores the providers. get resolves each one and calls newInstance, which
 * runs the constructor. The repository and engine are requested by their declared types, so the
 * manager receives whatever the graph binds to those types.
 */
package org.zenvovan.messenger.core.theme;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OmegaThemeManager_Factory implements Factory<OmegaThemeManager> {
  private final Provider<ThemeRepository> repositoryProvider;

  private final Provider<ThemeEngine> engineProvider;

  private final Provider<Context> contextProvider;

  private OmegaThemeManager_Factory(Provider<ThemeRepository> repositoryProvider,
      Provider<ThemeEngine> engineProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.engineProvider = engineProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OmegaThemeManager get() {
    // Every call resolves the providers anew and returns a new manager.
    return newInstance(repositoryProvider.get(), engineProvider.get(), contextProvider.get());
  }

  public static OmegaThemeManager_Factory create(Provider<ThemeRepository> repositoryProvider,
      Provider<ThemeEngine> engineProvider, Provider<Context> contextProvider) {
    return new OmegaThemeManager_Factory(repositoryProvider, engineProvider, contextProvider);
  }

  public static OmegaThemeManager newInstance(ThemeRepository repository, ThemeEngine engine,
      Context context) {
    return new OmegaThemeManager(repository, engine, context);
  }
}
