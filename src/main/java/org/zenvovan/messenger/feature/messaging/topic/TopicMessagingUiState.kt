/*
 * Immutable snapshot of one topic screen: its topic, messages, draft text, send progress and last
 * error.
 */
package org.zenvovan.messenger.feature.messaging.topic

import org.zenvovan.messenger.core.db.entity.MessageEntity

data class TopicMessagingUiState(
  val topic: String = "",
  val messages: List<MessageEntity> = emptyList(),
  val draft: String = "",
  val sending: Boolean = false,
  val error: String? = null,
)
