package org.zenvovan.messenger.feature.rooms

/**
 * Minimal room shape rendered in the Rooms list.
 */
data class RoomSummary(
    val txid: String,
    val name: String,
    val topic: String,
    /** Pre-formatted relative timestamp. */
    val relative: String,
    /** Pre-formatted retention text. */
    val retentionSummary: String,
    val isExpired: Boolean,
    val visibility: Visibility,
) {
    /**
     * Only these three values exist, so an exhaustive when must handle each.
     */
    enum class Visibility { INVITE_ONLY, PUBLIC, PUBLIC_MODERATED }
}
