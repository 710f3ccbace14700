/*
 * Pairs the view model's full class name, used as the lazy key, with a field of that type.
 */
package org.zenvovan.messenger.ui.marketplace;

public final class MarketplaceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.zenvovan.messenger.ui.marketplace.MarketplaceViewModel";

  static MarketplaceViewModel keepFieldType = null;
}
