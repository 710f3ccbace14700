package org.zenvovan.messenger.feature.rooms

/** A single joined room. */
data class JoinedRoomSnapshot(
    val txid: String,
    val name: String,
    val topic: String,
    val flags: Long,
    val retentionDays: Int,
    val lastMessageAtEpochSeconds: Long,
    val isExpired: Boolean,
)
