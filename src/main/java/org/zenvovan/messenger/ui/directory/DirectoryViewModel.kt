/*
 * Drives a room directory screen through a single UI state flow. The init collector turns the
 * repository's room list into directory rooms, keeps the query-filtered list in step, and starts
 * one refresh on the first snapshot if no publicly listed room is cached. Refresh and join/leave
 * first claim their slot in the state with a compare-and-set loop, so repeated taps while a call
 * is running are dropped. Failures are logged and mapped by HTTP status to short messages.
 */
package org.zenvovan.messenger.ui.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.db.entity.RoomEntity
import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.data.repository.RoomRepository

@HiltViewModel
class DirectoryViewModel @Inject constructor(
    private val repository: RoomRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DirectoryUiState())

    val uiState: StateFlow<DirectoryUiState> = _uiState.asStateFlow()

    /**
     * Set on the first emission, so the automatic refresh can happen at most once per ViewModel.
     */
    private var receivedInitialSnapshot = false

    init {
        repository
            .observeRooms()
            .map { entities -> entities.map { it.toDirectoryRoom() } }
            .onEach { rooms ->
                _uiState.update { state ->
                    val visibleRooms = filterVisibleRooms(rooms, state.query)
                    // Each snapshot is filtered with the current query, so an active search stays
                    // applied. When both lists are equal, the previous state is kept.
                    if (state.rooms == rooms && state.visibleRooms == visibleRooms) {
                        state
                    } else {
                        state.copy(rooms = rooms, visibleRooms = visibleRooms)
                    }
                }
                // On the first snapshot, fetch the directory if nothing public is cached yet.
                if (!receivedInitialSnapshot) {
                    receivedInitialSnapshot = true
                    if (rooms.none { it.isPubliclyListed }) {
                        refresh()
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    fun refresh() {
        // Only one refresh runs at a time. A call made while loading is true gets false back and
        // launches nothing.
        val started =
            _uiState.updateAndReturn { state ->
                if (state.loading) {
                    state to false
                } else {
                    state.copy(
                        loading = true,
                        error = null,
                    ) to true
                }
            }
        if (!started) return
        viewModelScope.launch {
            // On success, directoryRefreshError(null) returns null, which clears any earlier
            // error. On failure, the exception becomes the message.
            val result = runCatching { repository.refreshDirectory() }
            _uiState.update { state ->
                state.copy(
                    loading = false,
                    error = directoryRefreshError(result.exceptionOrNull()),
                )
            }
        }
    }

    fun onQueryChange(query: String) {
        _uiState.update { state ->
            if (state.query == query) {
                state
            } else {
                state.copy(
                    query = query,
                    visibleRooms = filterVisibleRooms(state.rooms, query),
                )
            }
        }
    }

    fun onJoinToggle(room: DirectoryRoom) {
        // Only leaving a joined room or joining an open room is allowed. A room that is neither is
        // ignored.
        if (!room.joined && !room.isOpen) return
        // Lowercasing gives one key per room, whatever its case, for both the pending set and the
        // repository calls.
        val normalizedTxid = room.txid.lowercase()
        val started = _uiState.updateAndReturn { state ->
            if (normalizedTxid in state.pendingRoomTxids) {
                state to false
            } else {
                state.copy(
                    pendingRoomTxids = state.pendingRoomTxids + normalizedTxid,
                    error = null,
                ) to true
            }
        }
        if (!started) return
        viewModelScope.launch {
            val result = runCatching {
                if (room.joined) {
                    repository.leaveRoom(normalizedTxid)
                } else {
                    repository.joinOpenRoom(normalizedTxid)
                }
            }
            _uiState.update { state ->
                state.copy(
                    pendingRoomTxids = state.pendingRoomTxids - normalizedTxid,
                    error = roomMutationError(result.exceptionOrNull()) ?: state.error,
                )
            }
        }
    }
}

internal fun RoomEntity.toDirectoryRoom(): DirectoryRoom {
    return DirectoryRoom(
        txid = txid,
        name = name,
        topic = topic,
        retentionDays = retentionDays,
        joined = joined,
        isOpen = flags and FLAG_OPEN != 0L,
        isModerated = flags and FLAG_MODERATED != 0L,
    )
}

internal fun filterVisibleRooms(
    rooms: List<DirectoryRoom>,
    query: String,
): List<DirectoryRoom> {
    // The query is trimmed and lowercased, so "  Chess " matches a room named "Chess Club". An
    // empty or blank query keeps every publicly listed room.
    val needle = query.trim().lowercase()
    return rooms.asSequence()
        .filter(DirectoryRoom::isPubliclyListed)
        .filter { room ->
            needle.isEmpty() ||
                room.name.lowercase().contains(needle) ||
                room.topic.lowercase().contains(needle) ||
                room.txid.lowercase().contains(needle)
        }
        .toList()
}

/**
 * The transform runs on the current value and is retried until compareAndSet succeeds. It may run
 * more than once, and only the result of the winning attempt is returned.
 */
internal inline fun <T, R> MutableStateFlow<T>.updateAndReturn(transform: (T) -> Pair<T, R>): R {
    while (true) {
        val prev = value
        val (next, result) = transform(prev)
        if (compareAndSet(prev, next)) {
            return result
        }
    }
}

/**
 * A null failure yields null, which the state treats as no error.
 */
internal fun directoryRefreshError(failure: Throwable?): String? {
    return failure?.toUserFacingMessage(
        action = "directory refresh",
        rateLimited = "Directory is temporarily rate-limited. Try again shortly.",
        unavailable = "Directory is temporarily unavailable. Try again shortly.",
        fallback = "Directory refresh failed. Try again.",
    )
}

internal fun roomMutationError(failure: Throwable?): String? {
    return failure?.toUserFacingMessage(
        action = "room update",
        rateLimited = "Room update is temporarily rate-limited. Try again shortly.",
        unavailable = "Room update is temporarily unavailable. Try again shortly.",
        fallback = "Room update failed. Try again.",
    )
}

private fun Throwable.toUserFacingMessage(
    action: String,
    rateLimited: String,
    unavailable: String,
    fallback: String,
): String {
    logger.log(Level.WARNING, "Directory $action failed: ${message.orEmpty()}", this)
    // Status 429 gives the rate-limit text and 500 to 599 give the unavailable text. Any other
    // code, I/O failure or other throwable gives the fallback. Every failure is logged first as a
    // warning.
    return when (this) {
        is GatewayHttpException -> when (code) {
            429 -> rateLimited
            in 500..599 -> unavailable
            else -> fallback
        }
        is IOException -> fallback
        else -> fallback
    }
}

/**
 * Named after the ViewModel class and used by both error mappers through toUserFacingMessage.
 */
private val logger = Logger.getLogger(DirectoryViewModel::class.java.name)

private const val FLAG_OPEN = 1L
private const val FLAG_MODERATED = 1L shl 1
