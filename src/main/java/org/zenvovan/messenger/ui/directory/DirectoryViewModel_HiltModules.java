/*
 * Registers DirectoryViewModel with Hilt's view model map: BindsModule puts the view model into
 * the map under its class key, and KeyModule adds the same key to the key set.
 */
package org.zenvovan.messenger.ui.directory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DirectoryViewModel_HiltModules {
  private DirectoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(DirectoryViewModel.class)
    public abstract ViewModel binds(DirectoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(DirectoryViewModel.class)
    public static boolean provide() {
      // The value carries no data, since only the entry's presence under the class key matters.
      return true;
    }
  }
}
