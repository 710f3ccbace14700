/*
 * Exposes the joined rooms held by the room repository as feature-level snapshots, and passes
 * refresh requests to the repository's directory refresh. Each emission from observeRooms is
 * filtered and copied into a new list, so every update to the stored rooms yields a fresh snapshot
 * list.
 */
package org.zenvovan.messenger.data.repository.impl

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.zenvovan.messenger.data.repository.RoomRepository
import org.zenvovan.messenger.feature.rooms.JoinedRoomSnapshot
import org.zenvovan.messenger.feature.rooms.RoomsDataSource

/**
 * Production [RoomsDataSource] backed by the local joined-room snapshot in [RoomRepository].
 */
@Singleton
class DefaultRoomsDataSource @Inject constructor(
    private val roomRepository: RoomRepository,
) : RoomsDataSource {
    /**
     * Keeps only rooms whose joined flag is true, in repository order, and copies seven fields
     * into JoinedRoomSnapshot. An emission with no joined rooms, or no rooms at all, maps to an
     * empty list.
     */
    override fun observeJoinedRooms(): Flow<List<JoinedRoomSnapshot>> =
        roomRepository.observeRooms().map { rooms ->
            rooms
                .asSequence()
                .filter { it.joined }
                .map { room ->
                    JoinedRoomSnapshot(
                        txid = room.txid,
                        name = room.name,
                        topic = room.topic,
                        flags = room.flags,
                        retentionDays = room.retentionDays,
                        lastMessageAtEpochSeconds = room.lastMessageAtEpochSeconds,
                        isExpired = room.isExpired,
                    )
                }
                .toList()
        }

    /**
     * Only delegates, so any IOException from refreshDirectory reaches the caller unchanged; the
     * annotation declares it for Java callers.
     */
    @Throws(IOException::class)
    override suspend fun refresh() {
        roomRepository.refreshDirectory()
    }
}
