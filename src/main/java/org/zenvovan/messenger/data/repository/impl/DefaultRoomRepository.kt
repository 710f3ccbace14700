package org.zenvovan.messenger.data.repository.impl

import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.zenvovan.messenger.core.db.OmegaDatabase
import org.zenvovan.messenger.core.db.entity.RoomEntity
import org.zenvovan.messenger.core.network.GatewayApiService
import org.zenvovan.messenger.data.repository.RoomRepository

@Singleton
class DefaultRoomRepository @Inject internal constructor(
    private val db: OmegaDatabase,
    private val gateway: GatewayApiService
) : RoomRepository {
    private val refreshMutex = Mutex()

    override fun observeRooms(): Flow<List<RoomEntity>> = db.roomsDao().observeRooms()

    /**
     * The lock serializes refreshes, so two directory snapshots from this repository never write
     * to the rooms table at once; a second caller waits, then fetches its own snapshot.
     */
    override suspend fun refreshDirectory() = refreshMutex.withLock {
        val snapshot = fetchPublicDirectorySnapshot(gateway)
        db.roomsDao().refreshFromRemote(snapshot.rooms, snapshot.deleteMissingNonJoined)
    }

    override suspend fun joinOpenRoom(txid: String) {
        // Lowercased to match the canonical txid stored by a directory refresh.
        db.roomsDao().updateJoined(txid.lowercase(Locale.ROOT), true)
    }

    override suspend fun leaveRoom(txid: String) {
        db.roomsDao().updateJoined(txid.lowercase(Locale.ROOT), false)
    }
}
