package org.zenvovan.messenger.feature.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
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
        // Only the call that flips loading from false to true gets true and starts a refresh.
        // Calls made while one is running return without effect.
        val didStartLoading = _uiState.updateAndReturn { current ->
            if (current.loading) {
                current to false
            } else {
                current.copy(loading = true) to true
            }
        }
        if (!didStartLoading) return

        viewModelScope.launch {
            val result = runCatching { dataSource.refresh() }
            val failureMessage = roomsRefreshError(result.exceptionOrNull())

            // Loading always ends here. On success a null message clears any earlier error, and an
            // unchanged state is kept as is.
            _uiState.update { current ->
                if (!current.loading && current.error == failureMessage) current
                else current.copy(loading = false, error = failureMessage)
            }
        }
    }
}
