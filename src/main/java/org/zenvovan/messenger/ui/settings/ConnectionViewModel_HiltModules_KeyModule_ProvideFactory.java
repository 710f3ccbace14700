/*
 * Exposes KeyModule.provide as a Dagger Boolean factory; create returns one shared instance, and
 * get returns true boxed.
 */
package org.zenvovan.messenger.ui.settings;

import dagger.internal.Factory;

public final class ConnectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConnectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes INSTANCE once, on the first call to create.
   */
  private static final class InstanceHolder {
    static final ConnectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
