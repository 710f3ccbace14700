/*
 * Holds the rooms screen state in one StateFlow that the UI reads through uiState. On creation the
 * view model starts collecting joined rooms from the data source, maps each snapshot to a
 * RoomSummary and stores the list only when it differs, then starts a refresh. refresh sets the
 * loading flag through a compare-and-set loop, so a call made while loading is true does not
 * launch a second refresh. When a refresh ends, loading is cleared and the error is set from the
 * failure, or cleared on success.
 */
package org.zenvovan.messenger.feature.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

@HiltViewModel
class RoomsViewModel @Inject constructor(
    private val dataSource: RoomsDataSource,
) : ViewModel() {
    private val _uiState = MutableStateFlow(RoomsUiState())
    val uiState: StateFlow<RoomsUiState> = _uiState.asStateFlow()

    init {
        // Collection runs in viewModelScope, so it stops when the view model is cleared.
        dataSource.observeJoinedRooms()
            .onEach { rooms ->
                val roomSummaries = rooms.asSequence().map(JoinedRoomSnapshot::toRoomSummary).toList()
                _uiState.update { current ->
                    if (current.rooms == roomSummaries) {
                        current
                    } else {
                        current.copy(rooms = roomSummaries)
                    }
                }
            }
            .launchIn(viewModelScope)
        refresh()
    }

    fun refresh() {
        // With loading false the state becomes loading and true is returned; with loading already
        // true the state stays as it is and false makes refresh return early.
        val didStartLoading = _uiState.updateAndReturn { current ->
            if (current.loading) {
                current to false
            } else {
                current.copy(loading = true) to true
            }
        }
        if (!didStartLoading) return

        viewModelScope.launch {
            // Any exception thrown by the data source becomes a failure here; on success
            // exceptionOrNull gives null, so an earlier error message is cleared.
            val result = runCatching { dataSource.refresh() }
            val failureMessage = roomsRefreshError(result.exceptionOrNull())

            _uiState.update { current ->
                if (!current.loading && current.error == failureMessage) current
                else current.copy(loading = false, error = failureMessage)
            }
        }
    }
}

private const val FLAG_OPEN = 1L
private const val FLAG_MODERATED = 2L

private val roomsLogger = Logger.getLogger(RoomsViewModel::class.java.name)

internal fun JoinedRoomSnapshot.toRoomSummary(): RoomSummary =
    RoomSummary(
        txid = txid,
        name = name,
        topic = topic,
        relative = formatRelativeTime(lastMessageAtEpochSeconds),
        retentionSummary = buildRetentionSummary(),
        isExpired = isExpired,
        visibility = when {
            // The infix and binds tighter than !=, so each bit is tested alone: flags 3 gives
            // PUBLIC_MODERATED, 1 gives PUBLIC, and 2 alone gives INVITE_ONLY.
            flags and FLAG_OPEN != 0L && flags and FLAG_MODERATED != 0L ->
                RoomSummary.Visibility.PUBLIC_MODERATED
            flags and FLAG_OPEN != 0L -> RoomSummary.Visibility.PUBLIC
            else -> RoomSummary.Visibility.INVITE_ONLY
        },
    )

private fun JoinedRoomSnapshot.buildRetentionSummary(): String = buildString {
    append("${retentionDays}d retention")
    if (isExpired) {
        append(" · cache expired")
    }
}

private fun formatRelativeTime(
    timestampEpochSeconds: Long,
    nowEpochSeconds: Long = System.currentTimeMillis() / 1_000L,
): String {
    if (timestampEpochSeconds <= 0L) return "quiet"

    // A timestamp later than now clamps to 0 and shows "0s". Units truncate, so a delta of 5400
    // seconds falls in the hour branch as "1h".
    val deltaSeconds = (nowEpochSeconds - timestampEpochSeconds).coerceAtLeast(0L)
    return when {
        deltaSeconds < 60L -> "${deltaSeconds}s"
        deltaSeconds < 60L * 60L -> "${deltaSeconds / 60L}m"
        deltaSeconds < 24L * 60L * 60L -> "${deltaSeconds / 3_600L}h"
        else -> "${deltaSeconds / 86_400L}d"
    }
}

// Atomically updates the state and returns the second value of the pair produced by the transform.
internal inline fun <T, R> MutableStateFlow<T>.updateAndReturn(
    transform: (T) -> Pair<T, R>,
): R {
    // If another writer changes the value between the read and compareAndSet, the loop reruns
    // transform on the newer value, so transform may run more than once and should have no side
    // effects.
    while (true) {
        val oldValue = value
        val (newValue, result) = transform(oldValue)
        if (compareAndSet(oldValue, newValue)) return result
    }
}

/**
 * A null failure means success and yields no message; both exception branches log at WARNING and
 * return the same text.
 */
internal fun roomsRefreshError(failure: Throwable?): String? =
    when (failure) {
        null -> null
        is IOException -> {
            roomsLogger.log(
                Level.WARNING,
                "Rooms refresh failed: ${failure.message.orEmpty()}",
                failure,
            )
            "Rooms refresh failed. Try again."
        }
        else -> {
            roomsLogger.log(
                Level.WARNING,
                "Rooms refresh failed: ${failure.message.orEmpty()}",
                failure,
            )
            "Rooms refresh failed. Try again."
        }
    }
