/*
 * Registers AccessModeViewModel with Hilt: BindsModule maps the injected instance as a ViewModel,
 * and KeyModule adds a true marker to the key set map, both under the same lazy class key.
 */
package org.zenvovan.messenger.ui.startup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccessModeViewModel_HiltModules {
  private AccessModeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected AccessModeViewModel as a ViewModel map value; no new object is built.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AccessModeViewModel.class)
    public abstract ViewModel binds(AccessModeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned true carries no data beyond marking the class in the key set.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AccessModeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
