package org.zenvovan.messenger.ui.directory

/**
 * UI state of the room directory: all rooms, the rooms matching the current filter query,
 * loading and error status, and the txids of rooms with a pending action.
 */
data class DirectoryUiState(
    val rooms: List<DirectoryRoom> = emptyList(),
    val visibleRooms: List<DirectoryRoom> = emptyList(),
    val query: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val pendingRoomTxids: Set<String> = emptySet(),
)
