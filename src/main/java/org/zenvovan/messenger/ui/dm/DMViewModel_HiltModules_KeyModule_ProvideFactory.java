/*
 * Wraps KeyModule.provide() as a Boolean Factory: create() hands out a single lazily created
 * instance, and get() boxes the result.
 */
package org.zenvovan.messenger.ui.dm;

import dagger.internal.Factory;

public final class DMViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DMViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DMViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first loaded, which is on the first create() call.
     */
    static final DMViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DMViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
