/*
 * Drives the direct-message screen by merging inbox rows (capped at INBOX_LIMIT), outbox rows, the
 * selected tab, the compose draft and transient loading/error into one StateFlow. The draft and
 * tab live in SavedStateHandle, so they survive process recreation, while loading and error live
 * only in a private MutableStateFlow. sendMessage validates the draft, claims the single in-flight
 * slot, resolves a sender address and hands off to DmMessageSender. On success it clears the draft
 * and switches to the Outbox tab. retryMessage turns a FAILED outbox row back to PENDING and
 * enqueues OutboxWorker.
 */
package org.zenvovan.messenger.ui.dm

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.feature.messaging.engine.OutboxWorker

@HiltViewModel
class DMViewModel @Inject internal constructor(
    messagesDao: MessagesDao,
    private val outboxDao: OutboxDao,
    private val messageSender: DmMessageSender,
    private val senderAddressResolver: DmSenderAddressResolver,
    @ApplicationContext private val appContext: Context,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Not saved across process death; loading blocks a second concurrent send, and error stays
     * until an edit, a tab change, a retry or a successful send clears it.
     */
    private data class DmTransientState(
        val loading: Boolean = false,
        val error: String? = null,
    )

    private val transientState = MutableStateFlow(DmTransientState())

    init {
        /**
         * The "tab" route argument is read only when no tab was saved yet, so a restored
         * selection is never overwritten by the route.
         */
        if (!savedStateHandle.contains(KEY_SELECTED_TAB)) {
            val routeTab = DmTab.fromRouteValue(savedStateHandle[DM_TAB_NAV_ARG])
            savedStateHandle[KEY_SELECTED_TAB] = routeTab.index
        }
    }

    /**
     * WhileSubscribed keeps the upstream flows running for 5 s after the last collector leaves, so
     * a brief configuration change does not restart the database queries; DmUiState() is shown
     * until the first combined value arrives.
     */
    val uiState: StateFlow<DmUiState> = combine(
        messagesDao.observeDirectInbox(INBOX_LIMIT),
        outboxDao.observeDirectOutbox(),
        savedStateHandle.getStateFlow(KEY_SELECTED_TAB, DmTab.Inbox.index),
        combine(
            savedStateHandle.getStateFlow(KEY_RECIPIENT, ""),
            savedStateHandle.getStateFlow(KEY_BODY, ""),
        ) { recipient, body ->
            DmComposeState(recipient = recipient, body = body)
        },
        transientState,
    ) { inboxMessages, outboxMessages, selectedTabIndex, compose, transient ->
        DmUiState(
            inboxMessages = inboxMessages,
            outboxMessages = outboxMessages,
            compose = compose,
            selectedTab = DmTab.fromIndex(selectedTabIndex),
            loading = transient.loading,
            error = transient.error,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS),
        initialValue = DmUiState(),
    )

    /**
     * A null argument leaves that field as it is, so updateCompose(body = "hi") keeps the
     * recipient; a field is written only when its value changed, but the error is cleared on every
     * call.
     */
    fun updateCompose(recipient: String? = null, body: String? = null) {
        recipient?.let {
            if (savedStateHandle.get<String>(KEY_RECIPIENT) != it) {
                savedStateHandle[KEY_RECIPIENT] = it
            }
        }
        body?.let {
            if (savedStateHandle.get<String>(KEY_BODY) != it) {
                savedStateHandle[KEY_BODY] = it
            }
        }
        clearError()
    }

    /**
     * The stored value is the index of the tab DmTab.fromIndex returns, not the raw argument.
     */
    fun selectTab(index: Int) {
        val normalizedTab = DmTab.fromIndex(index)
        if (savedStateHandle.get<Int>(KEY_SELECTED_TAB) != normalizedTab.index) {
            savedStateHandle[KEY_SELECTED_TAB] = normalizedTab.index
        }
        clearError()
    }

    fun retryMessage(id: String) {
        // The lookup uses the current uiState snapshot; an unknown id or any status other than
        // FAILED makes the call do nothing.
        val retryMessage = uiState.value.outboxMessages.firstOrNull { it.id == id } ?: return
        if (retryMessage.status != "FAILED") return

        viewModelScope.launch {
            // The timestamp is in whole seconds, e.g. 12_345 ms becomes 12.
            outboxDao.updateStatus(
                id,
                "PENDING",
                System.currentTimeMillis() / 1_000L,
            )
            // The row is ready again; the outbox worker sends it, as after a new send.
            OutboxWorker.enqueue(WorkManager.getInstance(appContext))
            clearError()
        }
    }

    fun sendMessage() {
        // Validation and sending use trimmed copies, while the saved draft keeps the user's exact
        // text.
        val compose = uiState.value.compose
        val recipient = compose.recipient.trim()
        val body = compose.body.trim()
        val validationError = validateCompose(recipient, body)
        if (validationError != null) {
            transientState.update { it.copy(error = validationError) }
            return
        }
        // Only one send may be in flight; a concurrent call sees loading and backs off.
        val canSend = transientState.updateAndReturn { state ->
            if (state.loading) {
                state to false
            } else {
                // Setting loading and clearing the previous error happen in the same atomic step
                // that claims the slot.
                state.copy(loading = true, error = null) to true
            }
        }
        if (!canSend) return

        viewModelScope.launch {
            val senderAddress = senderAddressResolver.resolveSenderAddress()
            // Without a sender identity, loading ends and the draft is kept so the user can send
            // again after setting one up.
            if (senderAddress == null) {
                transientState.update {
                    it.copy(
                        loading = false,
                        error = "Set up a local SMSG identity before sending.",
                    )
                }
                return@launch
            }

            // Any exception thrown by send is caught here and reported through onFailure.
            runCatching {
                messageSender.send(
                    senderAddress = senderAddress,
                    recipientAddress = recipient,
                    body = body,
                )
            }
                .onSuccess {
                    // Clearing the draft and switching to Outbox lets the user see the queued
                    // message; resetting to DmTransientState() ends loading and clears the error
                    // together.
                    savedStateHandle[KEY_RECIPIENT] = ""
                    savedStateHandle[KEY_BODY] = ""
                    savedStateHandle[KEY_SELECTED_TAB] = DmTab.Outbox.index
                    transientState.value = DmTransientState()
                }
                .onFailure { error ->
                    transientState.update {
                        // The draft is left untouched so the same message can be sent again.
                        it.copy(loading = false, error = sendFailureMessage(error))
                    }
                }
        }
    }

    private fun clearError() {
        // Returning the same state when there is no error leaves the flow unchanged.
        transientState.update { state ->
            if (state.error == null) state else state.copy(error = null)
        }
    }

    /**
     * Checks run in order and the first match wins, so a blank recipient with a blank body reports
     * only "Recipient address required."
     */
    private fun validateCompose(recipient: String, body: String): String? = when {
        recipient.isBlank() -> "Recipient address required."
        !isValidOmegaAddress(recipient) -> "Recipient address is invalid."
        body.isBlank() -> "Message body required."
        body.length > DM_BODY_MAX_CHARS -> {
            "Message body exceeds 4096 characters."
        }
        else -> null
    }

    private fun isValidOmegaAddress(address: String): Boolean =
        runCatching { OmegaAddressCodec.decode(address) }.isSuccess

    /**
     * Matching is a case-insensitive substring test, e.g. "missing PUBKEY" maps to the public-key
     * message; any other non-blank message is shown as it is, and a null or blank one becomes
     * "Send failed."
     */
    private fun sendFailureMessage(error: Throwable?): String = when {
        error?.message?.contains("pubkey", ignoreCase = true) == true ->
            "Recipient public key is unavailable."
        error?.message?.contains("sender address", ignoreCase = true) == true ->
            "No local sender identity is available."
        error?.message.isNullOrBlank().not() -> error?.message ?: "Send failed."
        else -> "Send failed."
    }

    private companion object {
        const val INBOX_LIMIT = 200
        const val KEY_SELECTED_TAB = "dm_selected_tab"
        const val KEY_RECIPIENT = "dm_recipient"
        const val KEY_BODY = "dm_body"
        const val STOP_TIMEOUT_MILLIS = 5_000L
    }
}

/**
 * Atomically replaces the value with the first element of [transform]'s result
 * and returns the second element from the successful attempt.
 */
private inline fun <T, R> MutableStateFlow<T>.updateAndReturn(
    transform: (T) -> Pair<T, R>,
): R {
    // A retry loop: if another writer changed the value between the read and compareAndSet,
    // transform runs again on the new value, so it must have no side effects.
    while (true) {
        val prev = value
        val (next, result) = transform(prev)
        if (compareAndSet(prev, next)) return result
    }
}
