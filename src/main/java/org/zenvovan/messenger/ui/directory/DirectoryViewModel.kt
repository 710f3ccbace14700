package org.zenvovan.messenger.ui.directory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.zenvovan.messenger.data.repository.RoomRepository

@HiltViewModel
class DirectoryViewModel @Inject constructor(
    private val repository: RoomRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DirectoryUiState())

    val uiState: StateFlow<DirectoryUiState> = _uiState.asStateFlow()

    /**
     * Set once on the first emission so the empty-directory fetch can't repeat on later snapshots.
     */
    private var receivedInitialSnapshot = false

    init {
        repository
            .observeRooms()
            .map { entities -> entities.map { it.toDirectoryRoom() } }
            .onEach { rooms ->
                _uiState.update { state ->
                    val visibleRooms = filterVisibleRooms(rooms, state.query)
                    if (state.rooms == rooms && state.visibleRooms == visibleRooms) {
                        state
                    } else {
                        state.copy(rooms = rooms, visibleRooms = visibleRooms)
                    }
                }
                // On the first snapshot, fetch the directory if nothing public is cached yet.
                if (!receivedInitialSnapshot) {
                    // Flipped before refresh() so a reentrant or later emission never triggers a
                    // second automatic fetch, even if the cache stays empty.
                    receivedInitialSnapshot = true
                    if (rooms.none { it.isPubliclyListed }) {
                        refresh()
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    fun refresh() {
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
            // Any failure becomes an error message, and loading is cleared on both success and
            // failure.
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
        // Leaving is always allowed, but joining is only offered for open rooms; anything else is
        // ignored.
        if (!room.joined && !room.isOpen) return
        // Lowercased so the pending set and repository calls share one key whatever the casing.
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
