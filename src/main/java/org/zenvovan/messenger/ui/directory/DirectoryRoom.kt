package org.zenvovan.messenger.ui.directory

/** One row of the room directory. */
data class DirectoryRoom(
    val txid: String,
    val name: String,
    val topic: String,
    val retentionDays: Int,
    val joined: Boolean,
    val isOpen: Boolean,
    val isModerated: Boolean,
) {
    /** A room is publicly listed when it is open. */
    val isPubliclyListed: Boolean get() = isOpen
}
