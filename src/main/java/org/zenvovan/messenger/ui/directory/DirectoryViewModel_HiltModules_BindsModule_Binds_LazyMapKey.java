package org.zenvovan.messenger.ui.directory;

/**
 * The string must match DirectoryViewModel's fully qualified name, or lookup by name misses.
 */
public final class DirectoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Name of the class used as the {@code @LazyClassKey} of the binding.
   */
  public static String lazyClassKeyName = "org.zenvovan.messenger.ui.directory.DirectoryViewModel";

  static DirectoryViewModel keepFieldType;
}
