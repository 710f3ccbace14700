/*
 * Stores and looks up key-value settings in the settings table. upsert writes a row inside a write
 * transaction through an insert-then-update adapter built once in the constructor. findByKey reads
 * at most one row back on a read-only connection and gives null when the key is absent.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import org.zenvovan.messenger.core.db.entity.SettingEntity

/**
 * Each instance keeps its own upsert adapter, and both of that adapter's statements are bound from
 * the same entity.
 */
@Suppress("ClassName", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "UNCHECKED_CAST", "UnusedImport")
public class SettingsDao_Impl(
  __db: RoomDatabase,
) : SettingsDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfSettingEntity: EntityUpsertAdapter<SettingEntity>
  init {
    this.__db = __db
    // The INSERT runs first; a conflict on the `key` primary key falls back to the UPDATE below.
    this.__upsertAdapterOfSettingEntity = EntityUpsertAdapter<SettingEntity>(object : EntityInsertAdapter<SettingEntity>() {
      // Placeholders 1 to 3 take key, value and updatedAtEpochSeconds, matching the column list.
      protected override fun createQuery(): String = "INSERT INTO `settings` (`key`,`value`,`updatedAtEpochSeconds`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SettingEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
        statement.bindLong(3, entity.updatedAtEpochSeconds)
      }
    }, object : EntityDeleteOrUpdateAdapter<SettingEntity>() {
      // Sets key to the same value it is matched on, so upsert never moves a row to another key.
      protected override fun createQuery(): String = "UPDATE `settings` SET `key` = ?,`value` = ?,`updatedAtEpochSeconds` = ? WHERE `key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SettingEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
        statement.bindLong(3, entity.updatedAtEpochSeconds)
        // Placeholder 4 is the WHERE key, the same key as placeholder 1.
        statement.bindText(4, entity.key)
      }
    })
  }

  /**
   * Example: with theme=dark stored, upserting theme=light at 200 fails the insert on the key. The
   * update then sets value light and updatedAtEpochSeconds 200 on that row.
   */
  public override suspend fun upsert(setting: SettingEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSettingEntity.upsert(_connection, setting)
  }

  /**
   * The key column is quoted because KEY is an SQL keyword.
   */
  public override suspend fun findByKey(key: String): SettingEntity? {
    val _sql: String = "SELECT * FROM settings WHERE `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // Columns are found by name, so the table's column order does not affect the read.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfUpdatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochSeconds")
        val _result: SettingEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          val _tmpUpdatedAtEpochSeconds: Long
          _tmpUpdatedAtEpochSeconds = _stmt.getLong(_columnIndexOfUpdatedAtEpochSeconds)
          _result = SettingEntity(_tmpKey,_tmpValue,_tmpUpdatedAtEpochSeconds)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Needs no type converters: key and value are text and the timestamp is an integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
