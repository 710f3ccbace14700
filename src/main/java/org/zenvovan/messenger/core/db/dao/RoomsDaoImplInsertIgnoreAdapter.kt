/*
 * Binds a RoomEntity into INSERT OR IGNORE, so a row that would break a uniqueness or key
 * constraint is skipped and the stored row stays as it was. The statement does not fail in that
 * case. The field order and the 1 or 0 boolean encoding are the same as in the plain insert, and
 * the bind indexes must follow the column list.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import org.zenvovan.messenger.core.db.entity.RoomEntity

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION_ON_NULLABILITY")
internal class RoomsDaoImpl_InsertIgnoreAdapter : EntityInsertAdapter<RoomEntity>() {
    override fun createQuery(): String =
        "INSERT OR IGNORE INTO `rooms` (`txid`,`name`,`topic`,`flags`,`retentionDays`,`joined`,`lastMessageAtEpochSeconds`,`isExpired`) VALUES (?,?,?,?,?,?,?,?)"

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
        // lastMessageAtEpochSeconds is bound directly as a Long with no null branch, so the column
        // always receives a value.
        statement.bindLong(7, entity.lastMessageAtEpochSeconds)
        val _tmp_1: Int = if (entity.isExpired) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
    }
}
