/*
 * Registers ConnectionViewModel with Hilt in two Dagger modules. BindsModule puts the injected
 * instance into the ViewModel map. KeyModule puts a true entry under the same lazy class key into
 * the key set map.
 */
package org.zenvovan.messenger.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectionViewModel_HiltModules {
  private ConnectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the ConnectionViewModel binding to its ViewModel supertype without building anything
     * new.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ConnectionViewModel.class)
    public abstract ViewModel binds(ConnectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the presence of this key matters; the value is always true.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ConnectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
