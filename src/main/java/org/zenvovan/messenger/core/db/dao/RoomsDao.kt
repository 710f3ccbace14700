/*
 * Reads and writes the rooms table by txid and offers two bulk sync paths. refreshFromRemote
 * merges a remote snapshot while keeping each stored room's joined flag and last message time, and
 * can prune non-joined rooms that are missing from it. replaceRooms makes the table match the
 * given list exactly. Both split key lists into chunks before IN queries and run in one
 * transaction, so a failure leaves the table unchanged.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.zenvovan.messenger.core.db.entity.RoomEntity

/**
 * IN lists are cut to 900 keys so that each statement stays under SQLite's long-standing default
 * limit of 999 bound parameters.
 */
private const val DELETE_ROOM_CHUNK_SIZE = 900

@Dao
interface RoomsDao {
    /**
     * The test name = 'main' evaluates to 1 for a case-insensitive match, so DESC puts that room
     * first. The rest follow with the newest message first, then by name ignoring case.
     */
    @Query(
        "SELECT * FROM rooms ORDER BY name = 'main' COLLATE NOCASE DESC, lastMessageAtEpochSeconds DESC, name COLLATE NOCASE",
    )
    fun observeRooms(): Flow<List<RoomEntity>>

    @Query("SELECT * FROM rooms WHERE txid IN (:txids) ORDER BY name COLLATE NOCASE")
    suspend fun findByTxids(txids: List<String>): List<RoomEntity>

    @Query("SELECT * FROM rooms WHERE txid = :txid")
    suspend fun findByTxid(txid: String): RoomEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(room: RoomEntity): Long

    @Insert
    suspend fun insert(room: RoomEntity)

    /**
     * Matches the row by primary key; a room with no stored match is skipped without an error.
     */
    @Update
    suspend fun update(room: RoomEntity)

    /**
     * Room puts -1 in the array for each row that was skipped because of a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(rooms: List<RoomEntity>): LongArray

    @Insert
    suspend fun insert(rooms: List<RoomEntity>)

    @Update
    suspend fun update(rooms: List<RoomEntity>)

    @Query("SELECT EXISTS(SELECT 1 FROM rooms WHERE txid = :txid)")
    suspend fun exists(txid: String): Boolean

    @Query("SELECT txid FROM rooms WHERE txid IN (:txids)")
    suspend fun existingTxids(txids: List<String>): List<String>

    @Query("DELETE FROM rooms WHERE txid = :txid")
    suspend fun delete(txid: String)

    @Query("DELETE FROM rooms WHERE txid IN (:txids)")
    suspend fun deleteByTxids(txids: List<String>)

    /** Topics of the joined rooms; feeds SubscribedTopics. */
    @Query("SELECT topic FROM rooms WHERE joined = 1 ORDER BY topic")
    fun observeJoinedTopics(): Flow<List<String>>

    @Query("UPDATE rooms SET joined = :joined WHERE txid = :txid")
    suspend fun updateJoined(txid: String, joined: Boolean)

    @Query("SELECT txid FROM rooms WHERE joined = 0")
    suspend fun nonJoinedTxids(): List<String>

    @Query("SELECT txid FROM rooms")
    suspend fun allTxids(): List<String>

    /**
     * Applies a directory snapshot. Remote rows arrive with joined = false, so a stored room keeps
     * its local joined flag and last message time. With [deleteMissingNonJoined], rooms absent
     * from the snapshot are deleted unless joined.
     */
    @Transaction
    suspend fun refreshFromRemote(rooms: List<RoomEntity>, deleteMissingNonJoined: Boolean) {
        // associateBy keeps the last entry for a duplicated txid, so the later row in the snapshot
        // wins.
        val incoming = rooms.associateBy { it.txid }
        val stored =
            incoming.keys
                .chunked(DELETE_ROOM_CHUNK_SIZE)
                .flatMap { findByTxids(it) }
                .associateBy { it.txid }
        // A room is an insert only when no stored row has its txid, so the plain insert meets no
        // existing key within this transaction.
        val (inserts, updates) = incoming.values.partition { it.txid !in stored }
        insert(inserts)
        update(
            updates.map { remote ->
                val local = stored.getValue(remote.txid)
                // Every other column comes from the remote row, so name, topic, flags, retention
                // and expiry are all overwritten.
                remote.copy(joined = local.joined, lastMessageAtEpochSeconds = local.lastMessageAtEpochSeconds)
            },
        )
        if (deleteMissingNonJoined) {
            // Example: stored room A is joined, stored room B is not, and the snapshot holds only
            // C. C is inserted, B is deleted and A stays.
            nonJoinedTxids()
                .filter { it !in incoming }
                .chunked(DELETE_ROOM_CHUNK_SIZE)
                .forEach { deleteByTxids(it) }
        }
    }

    @Transaction
    suspend fun replaceRooms(rooms: List<RoomEntity>) {
        // Unlike refreshFromRemote, the updates here write every column from the given rows,
        // including joined and last message time.
        val incoming = rooms.associateBy { it.txid }
        val existing =
            incoming.keys
                .chunked(DELETE_ROOM_CHUNK_SIZE)
                .flatMap { existingTxids(it) }
                .toHashSet()
        // An empty list inserts and updates nothing, then deletes every stored room, joined ones
        // included.
        incoming
            .values
            .partition { it.txid !in existing }
            .let { (inserts, updates) ->
                insert(inserts)
                update(updates)
            }
        // Stored rooms absent from the new list are deleted.
        allTxids()
            .filter { it !in incoming }
            .chunked(DELETE_ROOM_CHUNK_SIZE)
            .forEach { deleteByTxids(it) }
    }
}
