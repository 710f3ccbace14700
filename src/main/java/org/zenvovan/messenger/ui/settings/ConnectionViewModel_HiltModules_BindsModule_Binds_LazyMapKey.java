/*
 * Holds the full class name used as the lazy map key, plus a field typed to that class.
 */
package org.zenvovan.messenger.ui.settings;

public final class ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.zenvovan.messenger.ui.settings.ConnectionViewModel";

  static ConnectionViewModel keepFieldType = null;
}
