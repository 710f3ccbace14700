/*
 * Immutable room record; if not supplied, last message time defaults to 0 and isExpired to false.
 */
package org.zenvovan.messenger.core.db.entity

data class RoomEntity(
    val txid: String,
    val name: String,
    val topic: String,
    val flags: Long,
    val retentionDays: Int,
    val joined: Boolean,
    val lastMessageAtEpochSeconds: Long = 0L,
    val isExpired: Boolean = false
)
