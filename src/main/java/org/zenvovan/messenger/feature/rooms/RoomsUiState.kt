package org.zenvovan.messenger.feature.rooms

/** What the Rooms screen renders. */
data class RoomsUiState(
    val rooms: List<RoomSummary> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
)
