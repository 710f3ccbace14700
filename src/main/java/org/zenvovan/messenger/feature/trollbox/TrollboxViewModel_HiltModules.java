/*
 * Registers TrollboxViewModel with Hilt's view-model map. BindsModule maps the class key to the
 * instance as a ViewModel, and KeyModule adds that key to the key set.
 */
package org.zenvovan.messenger.feature.trollbox;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TrollboxViewModel_HiltModules {
  private TrollboxViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(TrollboxViewModel.class)
    public abstract ViewModel binds(TrollboxViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(TrollboxViewModel.class)
    public static boolean provide() {
      // The value is constant, so only the key's presence in the set matters.
      return true;
    }
  }
}
