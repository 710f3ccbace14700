/*
 * Key-set key for RoomsViewModel, stored as its class name, which must match the class's real
 * name.
 */
package org.zenvovan.messenger.feature.rooms;

public final class RoomsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.zenvovan.messenger.feature.rooms.RoomsViewModel";

  static RoomsViewModel keepFieldType;
}
