/*
 * Wraps KeyModule.provide as a Dagger factory; create returns one shared instance, and get boxes
 * the constant true into a Boolean.
 */
package org.zenvovan.messenger.ui.marketplace;

import dagger.internal.Factory;

public final class MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MarketplaceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds INSTANCE once, on the first create call, with no explicit
   * locking.
   */
  private static final class InstanceHolder {
    static final MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
