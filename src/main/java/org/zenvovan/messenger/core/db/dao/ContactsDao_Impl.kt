/*
 * Implements ContactsDao on a RoomDatabase. Writes go through one upsert adapter, built in init,
 * that pairs an INSERT with an UPDATE keyed on address. Each read prepares a statement, resolves
 * column indexes by name, maps every row to a ContactEntity and closes the statement in finally.
 * observeAll is wrapped in a flow tied to the contacts table, while the other methods run once
 * through performSuspending.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.zenvovan.messenger.core.db.entity.ContactEntity

@Suppress(names = ["CAST_NEVER_SUCCEEDS"])
internal class ContactsDao_Impl(
  __db: RoomDatabase,
) : ContactsDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call.
   */
  private val __upsertAdapterOfContactEntity: EntityUpsertAdapter<ContactEntity>
  init {
    this.__db = __db
    // The upsert tries this INSERT first. When the address key already exists, it falls back to
    // the UPDATE below. Each bind must follow the column order of its own SQL.
    this.__upsertAdapterOfContactEntity = EntityUpsertAdapter<ContactEntity>(object : EntityInsertAdapter<ContactEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `contacts` (`address`,`label`,`notes`,`createdAtEpochSeconds`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
        statement.bindText(1, entity.address)
        statement.bindText(2, entity.label)
        val _tmpNotes: String? = entity.notes
        // notes is the only nullable column, so it alone needs an explicit bindNull.
        if (_tmpNotes == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNotes)
        }
        statement.bindLong(4, entity.createdAtEpochSeconds)
      }
    }, object : EntityDeleteOrUpdateAdapter<ContactEntity>() {
      protected override fun createQuery(): String = "UPDATE `contacts` SET `address` = ?,`label` = ?,`notes` = ?,`createdAtEpochSeconds` = ? WHERE `address` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
        statement.bindText(1, entity.address)
        statement.bindText(2, entity.label)
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNotes)
        }
        statement.bindLong(4, entity.createdAtEpochSeconds)
        // Parameter 5 fills WHERE address = ?. Because it gets the same address as the SET clause,
        // an update can change label, notes or createdAtEpochSeconds but never moves a contact to
        // another key.
        statement.bindText(5, entity.address)
      }
    })
  }

  /**
   * Runs as a write inside a transaction, so the insert attempt and any fallback update commit
   * together.
   */
  public override suspend fun upsert(contact: ContactEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfContactEntity.upsert(_connection, contact)
  }

  public override fun observeAll(): Flow<List<ContactEntity>> {
    val _sql: String = "SELECT * FROM contacts ORDER BY label ASC, address ASC"
    // Re-runs the query and emits a new list whenever the contacts table changes. Contacts with
    // equal labels are ordered by address, which keeps the order stable.
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by name because SELECT * fixes no column order. A missing column
        // throws instead of reading the wrong field.
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _result: MutableList<ContactEntity> = mutableListOf()
        // An empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: ContactEntity
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          _item = ContactEntity(_tmpAddress,_tmpLabel,_tmpNotes,_tmpCreatedAtEpochSeconds)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun findByAddress(address: String): ContactEntity? {
    val _sql: String = "SELECT * FROM contacts WHERE address = ? LIMIT 1"
    // Read-only access outside a transaction. When no row matches, the result is null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, address)
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _result: ContactEntity?
        if (_stmt.step()) {
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          _result = ContactEntity(_tmpAddress,_tmpLabel,_tmpNotes,_tmpCreatedAtEpochSeconds)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByAddress(address: String): Unit {
    val _sql: String = "DELETE FROM contacts WHERE address = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, address)
        // One step executes the DELETE. An unknown address deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
