@file:JvmName("DirectoryViewModelKt")

package org.zenvovan.messenger.ui.directory

import java.io.IOException
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import org.zenvovan.messenger.core.db.entity.RoomEntity
import org.zenvovan.messenger.core.network.GatewayHttpException

/**
 * Flags are bit masks, so flags = 3 gives an open, moderated room.
 */
internal fun RoomEntity.toDirectoryRoom(): DirectoryRoom {
    return DirectoryRoom(
        txid = txid,
        name = name,
        topic = topic,
        retentionDays = retentionDays,
        joined = joined,
        isOpen = flags and FLAG_OPEN != 0L,
        isModerated = flags and FLAG_MODERATED != 0L,
    )
}

internal fun filterVisibleRooms(
    rooms: List<DirectoryRoom>,
    query: String,
): List<DirectoryRoom> {
    // "  Chat " becomes "chat". A blank query matches every publicly listed room.
    val needle = query.trim().lowercase()
    // Rooms that are not publicly listed are never visible, whatever the query.
    return rooms.asSequence()
        .filter(DirectoryRoom::isPubliclyListed)
        .filter { room ->
            needle.isEmpty() ||
                room.name.lowercase().contains(needle) ||
                room.topic.lowercase().contains(needle) ||
                room.txid.lowercase().contains(needle)
        }
        .toList()
}

/**
 * Compare-and-set loop. Under contention transform can run several times, so it must have no side
 * effects. Only the winning attempt's result is returned.
 */
internal inline fun <T, R> MutableStateFlow<T>.updateAndReturn(transform: (T) -> Pair<T, R>): R {
    while (true) {
        val prev = value
        val (next, result) = transform(prev)
        if (compareAndSet(prev, next)) {
            return result
        }
    }
}

/**
 * A null failure yields null, which clears the error after a successful refresh.
 */
internal fun directoryRefreshError(failure: Throwable?): String? {
    return failure?.toUserFacingMessage(
        action = "directory refresh",
        rateLimited = "Directory is temporarily rate-limited. Try again shortly.",
        unavailable = "Directory is temporarily unavailable. Try again shortly.",
        fallback = "Directory refresh failed. Try again.",
    )
}

internal fun roomMutationError(failure: Throwable?): String? {
    return failure?.toUserFacingMessage(
        action = "room update",
        rateLimited = "Room update is temporarily rate-limited. Try again shortly.",
        unavailable = "Room update is temporarily unavailable. Try again shortly.",
        fallback = "Room update failed. Try again.",
    )
}

private fun Throwable.toUserFacingMessage(
    action: String,
    rateLimited: String,
    unavailable: String,
    fallback: String,
): String {
    // Every mapped failure is logged with its stack trace, and a null message logs as empty.
    logger.log(Level.WARNING, "Directory $action failed: ${message.orEmpty()}", this)
    return when (this) {
        is GatewayHttpException -> when (code) {
            // 429 maps to rate-limited and any 5xx to unavailable. Other codes and non-gateway
            // failures get the fallback.
            429 -> rateLimited
            in 500..599 -> unavailable
            else -> fallback
        }
        is IOException -> fallback
        else -> fallback
    }
}

private val logger = Logger.getLogger(DirectoryViewModel::class.java.name)

private const val FLAG_OPEN = 1L
private const val FLAG_MODERATED = 1L shl 1
