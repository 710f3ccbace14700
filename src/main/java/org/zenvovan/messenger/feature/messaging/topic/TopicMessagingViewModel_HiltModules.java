/*
 * Registers TopicMessagingViewModel in Hilt's view-model maps through two Dagger modules.
 * BindsModule maps the class key to the instance, typed as ViewModel. KeyModule puts the same
 * class key into the key set.
 */
package org.zenvovan.messenger.feature.messaging.topic;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopicMessagingViewModel_HiltModules {
  private TopicMessagingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(TopicMessagingViewModel.class)
    public abstract ViewModel binds(TopicMessagingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(TopicMessagingViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry only records that the key exists.
      return true;
    }
  }
}
