/*
 * Carries a list of room entities together with a deleteMissingNonJoined flag as one value.
 */
package org.zenvovan.messenger.data.repository.impl

import org.zenvovan.messenger.core.db.entity.RoomEntity

data class DirectorySnapshot(
    val rooms: List<RoomEntity>,
    val deleteMissingNonJoined: Boolean,
)
