/*
 * Stores the class name used as the key-set key. This string must match TopicMessagingViewModel's
 * real package and name.
 */
package org.zenvovan.messenger.feature.messaging.topic;

public final class TopicMessagingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.zenvovan.messenger.feature.messaging.topic.TopicMessagingViewModel";

  static TopicMessagingViewModel keepFieldType;
}
