package org.zenvovan.messenger.ui.dm;

/**
 * The string must match DMViewModel's fully qualified name, or lookup by name misses.
 */
public final class DMViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Name of the class used as the {@code @LazyClassKey} of the binding.
   */
  public static String lazyClassKeyName = "org.zenvovan.messenger.ui.dm.DMViewModel";

  static DMViewModel keepFieldType;
}
