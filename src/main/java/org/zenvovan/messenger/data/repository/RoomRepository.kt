/*
 * Declares room access: a Flow of rooms, a directory refresh that may throw IOException, and join
 * and leave keyed by txid.
 */
package org.zenvovan.messenger.data.repository

import java.io.IOException

import kotlinx.coroutines.flow.Flow

import org.zenvovan.messenger.core.db.entity.RoomEntity

interface RoomRepository {
    fun observeRooms(): Flow<List<RoomEntity>>
    @Throws(IOException::class)
    suspend fun refreshDirectory()
    suspend fun joinOpenRoom(txid: String)
    suspend fun leaveRoom(txid: String)
}
