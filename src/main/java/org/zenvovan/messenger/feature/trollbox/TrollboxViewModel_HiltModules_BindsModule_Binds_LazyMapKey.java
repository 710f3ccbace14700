/*
 * Holds TrollboxViewModel's full class name as the lazy key, and keepFieldType keeps the class
 * referenced.
 */
package org.zenvovan.messenger.feature.trollbox;

public final class TrollboxViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.zenvovan.messenger.feature.trollbox.TrollboxViewModel";

  static TrollboxViewModel keepFieldType;
}
