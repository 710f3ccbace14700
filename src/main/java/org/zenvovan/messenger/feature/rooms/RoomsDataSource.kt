package org.zenvovan.messenger.feature.rooms

import java.io.IOException
import kotlinx.coroutines.flow.Flow

/**
 * Source of joined rooms for the Rooms screen.
 */
interface RoomsDataSource {
    /** Live list of joined rooms. */
    fun observeJoinedRooms(): Flow<List<JoinedRoomSnapshot>>

    /** Pulls fresh room data. */
    @Throws(IOException::class)
    suspend fun refresh()
}
