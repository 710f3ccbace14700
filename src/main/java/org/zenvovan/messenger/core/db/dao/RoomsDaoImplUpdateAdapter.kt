/*
 * Binds a RoomEntity into an UPDATE that rewrites all eight columns of the row whose txid matches.
 * Indexes 1 to 8 follow the SET list, and index 9 supplies the key for the WHERE clause.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import org.zenvovan.messenger.core.db.entity.RoomEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION_ON_NULLABILITY")
internal class RoomsDaoImpl_UpdateAdapter : EntityDeleteOrUpdateAdapter<RoomEntity>() {
    override fun createQuery(): String =
        "UPDATE `rooms` SET `txid` = ?,`name` = ?,`topic` = ?,`flags` = ?,`retentionDays` = ?,`joined` = ?,`lastMessageAtEpochSeconds` = ?,`isExpired` = ? WHERE `txid` = ?"

    override fun bind(
        statement: SQLiteStatement,
        entity: RoomEntity,
    ) {
        statement.bindText(1, entity.txid)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.topic)
        statement.bindLong(4, entity.flags.toLong())
        statement.bindLong(5, entity.retentionDays.toLong())
        val _tmp: Int = if (entity.joined) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindLong(7, entity.lastMessageAtEpochSeconds)
        val _tmp_1: Int = if (entity.isExpired) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        // txid is bound a second time to select the row, and it carries the same value as the SET
        // binding, so this statement never changes a room's key.
        statement.bindText(9, entity.txid)
    }
}
