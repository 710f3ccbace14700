/*
 * Builds and maintains the local room table from the gateway's paginated directory of open rooms.
 * `refreshDirectory` holds a mutex while `fetchPublicDirectorySnapshot` pages through
 * `gateway.rooms` and turns each open row into a canonical `RoomEntity`. It then hands the
 * snapshot to the DAO in one call. Join and leave only flip the `joined` flag on a lowercased
 * txid, and `observeRooms` exposes the DAO's flow unchanged.
 */
package org.zenvovan.messenger.data.repository.impl

import java.io.IOException
import java.text.Normalizer
import java.util.Locale
import java.util.logging.Logger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.zenvovan.messenger.core.db.OmegaDatabase
import org.zenvovan.messenger.core.db.entity.RoomEntity
import org.zenvovan.messenger.core.network.GatewayApiService
import org.zenvovan.messenger.core.network.ROOMS_CURSOR_MAX_LENGTH
import org.zenvovan.messenger.core.network.ROOMS_FLAGS_OPEN
import org.zenvovan.messenger.data.repository.RoomRepository
import org.zenvovan.messenger.rpc.RoomTopic
import org.zenvovan.messenger.rpc.SmsgRoomDto

@Singleton
class DefaultRoomRepository @Inject internal constructor(
    private val db: OmegaDatabase,
    private val gateway: GatewayApiService
) : RoomRepository {
    /**
     * Only `refreshDirectory` takes this lock, so two refreshes never interleave their fetch and
     * database write.
     */
    private val refreshMutex = Mutex()

    override fun observeRooms(): Flow<List<RoomEntity>> = db.roomsDao().observeRooms()

    override suspend fun refreshDirectory() = refreshMutex.withLock {
        val snapshot = fetchPublicDirectorySnapshot(gateway)
        db.roomsDao().refreshFromRemote(snapshot.rooms, snapshot.deleteMissingNonJoined)
    }

    override suspend fun joinOpenRoom(txid: String) {
        // Lowercasing matches the canonical form stored by `toEntityOrNull`; the txid is not
        // validated here.
        db.roomsDao().updateJoined(txid.lowercase(Locale.ROOT), true)
    }

    override suspend fun leaveRoom(txid: String) {
        db.roomsDao().updateJoined(txid.lowercase(Locale.ROOT), false)
    }
}

private val logger = Logger.getLogger(DefaultRoomRepository::class.java.name)
private const val FLAG_OPEN = 0x1L
private const val MAX_DIRECTORY_PAGES = 40
private val ROOM_TXID_REGEX = Regex("^[0-9a-f]{64}$")
private const val MAX_ROOM_NAME_LENGTH = 64
private const val MIN_RETENTION_DAYS = 1
private const val MAX_RETENTION_DAYS = 31

/**
 * Collects every page until the cursor runs out, keeping at most one entity per canonical txid in
 * first-seen order.
 */
internal suspend fun fetchPublicDirectorySnapshot(gateway: GatewayApiService): DirectorySnapshot {
    val collected = LinkedHashMap<String, RoomEntity>()
    val seenCursors = HashSet<String>()
    var cursor: String? = null
    var sawRejectedRows = false
    var pagesFetched = 0

    do {
        val page = gateway.rooms(cursor, ROOMS_FLAGS_OPEN)
        for (room in page.rooms.asSequence().filter { isPublicDirectoryRoom(it.flags) }) {
            val entity = room.toEntityOrNull()
            if (entity != null) {
                // The first occurrence of a txid wins, so a duplicate on a later page is dropped.
                collected.putIfAbsent(entity.txid, entity)
            } else {
                sawRejectedRows = true
            }
        }

        // A blank cursor counts as the end of the directory, just as null does.
        cursor = page.nextCursor?.takeIf { it.isNotBlank() }
        cursor?.let { nextCursor ->
            if (nextCursor.length > ROOMS_CURSOR_MAX_LENGTH) {
                throw IOException("Gateway room pagination cursor exceeded $ROOMS_CURSOR_MAX_LENGTH characters")
            }
            // A repeated cursor would loop forever, so it aborts the whole refresh before any
            // database write.
            if (!seenCursors.add(nextCursor)) {
                throw IOException("Gateway room pagination repeated cursor: $nextCursor")
            }
        }
        pagesFetched += 1
        // The limit applies only while another page is pending: if page 40 returns a cursor, this
        // throws, but if page 40 ends with no cursor, it succeeds.
        if (cursor != null && pagesFetched >= MAX_DIRECTORY_PAGES) {
            throw IOException("Gateway room pagination exceeded $MAX_DIRECTORY_PAGES pages without terminating")
        }
    } while (cursor != null)

    // When any row was rejected, deletion is switched off, because a room whose row failed parsing
    // is missing from the list but still exists remotely.
    return DirectorySnapshot(
        rooms = collected.values.toList(),
        deleteMissingNonJoined = !sawRejectedRows
    )
}

private fun isPublicDirectoryRoom(flags: Long): Boolean {
    return flags and FLAG_OPEN != 0L
}

private fun SmsgRoomDto.toEntityOrNull(): RoomEntity? {
    val canonicalTxid = txid.trim().lowercase(Locale.ROOT)
    if (!ROOM_TXID_REGEX.matches(canonicalTxid)) {
        logger.warning("Skipping room directory entry with invalid txid: $txid")
        return null
    }

    val canonicalTopic = RoomTopic.forTxid(canonicalTxid)
    // A mismatched topic is only logged; the stored topic is always the one derived from the txid.
    if (topic.isNotBlank() && topic != canonicalTopic) {
        logger.warning("Ignoring mismatched room topic for txid=$canonicalTxid")
    }

    // Retention is clamped below, so 0 becomes 1 and 90 becomes 31.
    val sanitizedName = sanitizeRoomName(name).ifBlank { canonicalTopic }
    return RoomEntity(
        txid = canonicalTxid,
        name = sanitizedName,
        topic = canonicalTopic,
        flags = flags,
        retentionDays = retention.coerceIn(MIN_RETENTION_DAYS, MAX_RETENTION_DAYS),
        joined = false
    )
}


/**
 * Applies NFC, collapses each whitespace run to one space, drops control and format characters,
 * and caps the result at 64 characters; "  a\t\tb" becomes "a b".
 */
private fun sanitizeRoomName(raw: String): String {
    if (raw.isBlank()) return ""

    val normalized = Normalizer.normalize(raw, Normalizer.Form.NFC)
    val out = StringBuilder(normalized.length.coerceAtMost(MAX_ROOM_NAME_LENGTH))
    var lastWasSpace = false

    for (ch in normalized) {
        when {
            ch.isWhitespace() -> {
                // Leading whitespace is skipped because `out` is still empty, and the final trim
                // removes one trailing space.
                if (out.isNotEmpty() && !lastWasSpace) {
                    out.append(' ')
                    lastWasSpace = true
                }
            }
            ch.isDisallowedRoomNameChar() -> Unit
            else -> {
                out.append(ch)
                lastWasSpace = false
                // Stops scanning once 64 kept characters are reached.
                if (out.length >= MAX_ROOM_NAME_LENGTH) break
            }
        }
    }

    return out.toString().trim().take(MAX_ROOM_NAME_LENGTH)
}

/**
 * Rejects Unicode general categories Cc (control) and Cf (format).
 */
private fun Char.isDisallowedRoomNameChar(): Boolean {
    return when (Character.getType(this)) {
        Character.CONTROL.toInt() -> true
        Character.FORMAT.toInt() -> true
        else -> false
    }
}
