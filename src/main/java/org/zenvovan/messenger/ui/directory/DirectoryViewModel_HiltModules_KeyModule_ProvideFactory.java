/*
 * Exposes KeyModule.provide() as a Factory of Boolean: create() returns one shared instance, and
 * get() boxes the primitive result.
 */
package org.zenvovan.messenger.ui.directory;

import dagger.internal.Factory;

public final class DirectoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DirectoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DirectoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * With this holder, the instance is created when InstanceHolder is first loaded, which happens
   * on the first create() call.
   */
  private static final class InstanceHolder {
    static final DirectoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DirectoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
