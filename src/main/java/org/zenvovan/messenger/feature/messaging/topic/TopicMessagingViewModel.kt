/*
 * Drives one topic's chat screen by holding the topic, draft, sending flag and error in separate
 * state flows, then merging them with the engine's message stream into a single UI state. bind
 * starts the engine subscription, and unbind, also run when the ViewModel is cleared, ends it.
 * send does nothing until a topic is bound.
 */
package org.zenvovan.messenger.feature.messaging.topic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine
import org.zenvovan.messenger.feature.messaging.engine.SendTopicMessageRequest

@HiltViewModel
class TopicMessagingViewModel @Inject constructor(
  private val engine: MessagingEngine,
) : ViewModel() {

  private val currentTopic = MutableStateFlow("")
  private val draft = MutableStateFlow("")
  private val sending = MutableStateFlow(false)
  private val error = MutableStateFlow<String?>(null)

  /**
   * Changing topics cancels the previous topic's observation. A blank topic gives an empty list
   * without calling the engine, and upstream work stops five seconds after the last collector
   * leaves.
   */
  private val messages: StateFlow<List<MessageEntity>> = currentTopic
    .flatMapLatest { topic ->
      if (topic.isBlank()) flowOf(emptyList())
      else engine.observeTopic(topic)
    }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  /**
   * A change in any of the five sources rebuilds the whole state. Collectors see the default empty
   * state until the first combined value arrives.
   */
  val uiState: StateFlow<TopicMessagingUiState> = combine(
    currentTopic, messages, draft, sending, error,
  ) { topic, messageList, draftText, isSending, err ->
    TopicMessagingUiState(
      topic = topic,
      messages = messageList,
      draft = draftText,
      sending = isSending,
      error = err,
    )
  }.stateIn(
    viewModelScope,
    SharingStarted.WhileSubscribed(5_000),
    TopicMessagingUiState(),
  )

  /**
   * Bind screen to a topic. Subscribes the engine to incoming traffic for this topic and
   * starts one sync round on first entry. Subsequent [bind] calls with the same topic
   * are no-ops.
   */
  fun bind(topic: String) {
    if (topic.isBlank()) return
    // unbind resets the topic to "", so binding the same topic again after unbind passes this
    // check.
    if (topic == currentTopic.value) return
    currentTopic.value = topic
    engine.subscribeTopic(topic)
    viewModelScope.launch {
      // Sync failures are dropped here and never reach error.
      runCatching { engine.syncTopic(topic) }
    }
  }

  fun unbind() {
    val topic = currentTopic.value
    if (topic.isNotBlank()) engine.unsubscribeTopic(topic)
    currentTopic.value = ""
  }

  fun onDraftChanged(text: String) {
    draft.value = text
  }

  fun send(senderAddress: String) {
    val topic = currentTopic.value
    val text = draft.value.trim()
    // A whitespace-only draft is ignored, and the sending flag blocks a second send while one is
    // in flight; a draft of "  hi " is sent as "hi".
    if (topic.isBlank() || text.isEmpty() || sending.value) return

    sending.value = true
    error.value = null
    viewModelScope.launch {
      runCatching {
        engine.sendTopicMessage(
          SendTopicMessageRequest(
            topic = topic,
            plaintext = text,
            senderAddress = senderAddress,
          )
        )
      }
        .onSuccess { draft.value = "" }
        .onFailure { error.value = it.message }
      // Runs after success or failure to re-enable sending. The draft is cleared only on success,
      // so failed text stays for a retry.
      sending.value = false
    }
  }

  fun clearError() {
    error.value = null
  }

  override fun onCleared() {
    unbind()
    super.onCleared()
  }
}
