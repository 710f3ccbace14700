/*
 * Adapts KeyModule.provide into a Dagger factory; create always returns the one shared instance,
 * and get boxes the constant true.
 */
package org.zenvovan.messenger.ui.startup;

import dagger.internal.Factory;

public final class AccessModeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccessModeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccessModeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built once, when create first loads this holder class.
   */
  private static final class InstanceHolder {
    static final AccessModeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccessModeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
