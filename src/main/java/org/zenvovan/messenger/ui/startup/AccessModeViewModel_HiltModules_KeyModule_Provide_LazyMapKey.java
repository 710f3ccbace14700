/*
 * Key name and type field for the key set entry, matching the bind-side holder.
 */
package org.zenvovan.messenger.ui.startup;

public final class AccessModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.zenvovan.messenger.ui.startup.AccessModeViewModel";

  static AccessModeViewModel keepFieldType = null;
}
