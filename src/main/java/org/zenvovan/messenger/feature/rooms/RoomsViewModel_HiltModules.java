/*
 * Registers RoomsViewModel with Hilt. BindsModule maps the class key to the instance as a
 * ViewModel, and KeyModule adds the same key to the key set.
 */
package org.zenvovan.messenger.feature.rooms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RoomsViewModel_HiltModules {
  private RoomsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RoomsViewModel.class)
    public abstract ViewModel binds(RoomsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RoomsViewModel.class)
    public static boolean provide() {
      // A fixed true is returned, so presence of the key is all this entry conveys.
      return true;
    }
  }
}
