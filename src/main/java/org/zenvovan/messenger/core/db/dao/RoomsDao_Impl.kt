/*
 * Reads and writes the rooms table through Room's connection helpers. Each write method runs on a
 * writer connection inside its own transaction, and each one-shot read runs on a read-only
 * connection. The two observe methods return flows that rerun their query whenever the rooms table
 * is invalidated. Inserts and updates go through three entity adapters built once in the
 * constructor and shared by all calls. The other queries prepare a statement, bind any arguments
 * from index 1, step through the rows and close the statement in a finally block. replaceRooms and
 * refreshFromRemote run the interface's default bodies inside a single transaction.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.zenvovan.messenger.core.db.entity.RoomEntity

/**
 * The RoomsDao implementation over the rooms table. Its three entity adapters are the
 * RoomsDaoImpl_*Adapter classes beside it.
 */
@Suppress("ClassName", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "UNCHECKED_CAST", "UnusedImport")
public class RoomsDao_Impl(
  __db: RoomDatabase,
) : RoomsDao {
  /**
   * The database whose connections every method borrows; the flows also watch its rooms table for
   * invalidation.
   */
  private val __db: RoomDatabase

  /**
   * Shared by both insertIgnore overloads.
   */
  private val __insertAdapterOfRoomEntity: EntityInsertAdapter<RoomEntity>

  /**
   * Shared by both insert overloads.
   */
  private val __insertAdapterOfRoomEntity_1: EntityInsertAdapter<RoomEntity>

  /**
   * Shared by both update overloads.
   */
  private val __updateAdapterOfRoomEntity: EntityDeleteOrUpdateAdapter<RoomEntity>
  init {
    this.__db = __db
    // OR IGNORE, for insertIgnore.
    this.__insertAdapterOfRoomEntity = RoomsDaoImpl_InsertIgnoreAdapter()
    // Plain INSERT (ABORT on conflict), for insert.
    this.__insertAdapterOfRoomEntity_1 = RoomsDaoImpl_InsertAdapter()
    this.__updateAdapterOfRoomEntity = RoomsDaoImpl_UpdateAdapter()
  }

  /**
   * Returns the new rowid, or -1 when OR IGNORE skipped the row.
   */
  public override suspend fun insertIgnore(room: RoomEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfRoomEntity.insertAndReturnId(_connection, room)
    _result
  }

  /**
   * Runs in its own write transaction, so a conflicting row rolls the statement back and reaches
   * the caller as an exception.
   */
  public override suspend fun insert(room: RoomEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRoomEntity_1.insert(_connection, room)
  }

  /**
   * The adapter's count of changed rows is dropped, so an entity with no matching row changes
   * nothing and raises no error.
   */
  public override suspend fun update(room: RoomEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRoomEntity.handle(_connection, room)
    Unit
  }

  /**
   * Returns one rowid per input room in the same order, with -1 for each room that OR IGNORE
   * skipped; an empty list gives an empty array.
   */
  public override suspend fun insertIgnore(rooms: List<RoomEntity>): LongArray = performSuspending(__db, false, true) { _connection ->
    val _result: LongArray = __insertAdapterOfRoomEntity.insertAndReturnIdsArray(_connection, rooms)
    _result
  }

  /**
   * All rooms go in under one transaction. If the third of five rooms conflicts, the first two are
   * rolled back too and nothing is inserted.
   */
  public override suspend fun insert(rooms: List<RoomEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRoomEntity_1.insert(_connection, rooms)
  }

  /**
   * Updates each room in list order inside one transaction; rooms with no matching row are passed
   * over.
   */
  public override suspend fun update(rooms: List<RoomEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfRoomEntity.handleMultiple(_connection, rooms)
    Unit
  }

  /**
   * Runs the interface's body inside one transaction.
   */
  public override suspend fun replaceRooms(rooms: List<RoomEntity>): Unit = performInTransactionSuspending(__db) {
    // If the default body throws, the whole transaction rolls back and the table stays as it was
    // before the call.
    super<RoomsDao>.replaceRooms(rooms)
  }

  /**
   * Runs the interface's body inside one transaction, so readers never see half a snapshot.
   */
  public override suspend fun refreshFromRemote(rooms: List<RoomEntity>, deleteMissingNonJoined: Boolean): Unit = performInTransactionSuspending(__db) {
    super<RoomsDao>.refreshFromRemote(rooms, deleteMissingNonJoined)
  }

  /**
   * Emits the full sorted room list when collected and again after each change to rooms; the query
   * itself runs outside a transaction.
   */
  public override fun observeRooms(): Flow<List<RoomEntity>> {
    // The first key is 1 for a room named main in any case, so that room leads. After it come the
    // newest rooms, then names case-insensitively. Example: main at 10, Beta at 50, alpha at 50
    // and gamma at 70 come out as main, gamma, alpha, Beta.
    val _sql: String = "SELECT * FROM rooms ORDER BY name = 'main' COLLATE NOCASE DESC, lastMessageAtEpochSeconds DESC, name COLLATE NOCASE"
    return createFlow(__db, false, arrayOf("rooms")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the SELECT * column order does not matter; a missing
        // column throws before any row is read.
        val _columnIndexOfTxid: Int = getColumnIndexOrThrow(_stmt, "txid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTopic: Int = getColumnIndexOrThrow(_stmt, "topic")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRetentionDays: Int = getColumnIndexOrThrow(_stmt, "retentionDays")
        val _columnIndexOfJoined: Int = getColumnIndexOrThrow(_stmt, "joined")
        val _columnIndexOfLastMessageAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastMessageAtEpochSeconds")
        val _columnIndexOfIsExpired: Int = getColumnIndexOrThrow(_stmt, "isExpired")
        val _result: MutableList<RoomEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RoomEntity
          val _tmpTxid: String
          _tmpTxid = _stmt.getText(_columnIndexOfTxid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTopic: String
          _tmpTopic = _stmt.getText(_columnIndexOfTopic)
          val _tmpFlags: Long
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags)
          val _tmpRetentionDays: Int
          // retentionDays is read as a 64-bit integer and narrowed to Int.
          _tmpRetentionDays = _stmt.getLong(_columnIndexOfRetentionDays).toInt()
          val _tmpJoined: Boolean
          val _tmp: Int
          // Booleans are stored as integers, and any nonzero value reads as true, so 2 counts as
          // joined just like 1.
          _tmp = _stmt.getLong(_columnIndexOfJoined).toInt()
          _tmpJoined = _tmp != 0
          val _tmpLastMessageAtEpochSeconds: Long
          _tmpLastMessageAtEpochSeconds = _stmt.getLong(_columnIndexOfLastMessageAtEpochSeconds)
          val _tmpIsExpired: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsExpired).toInt()
          _tmpIsExpired = _tmp_1 != 0
          // Arguments are positional in RoomEntity's constructor order. Swapping two String
          // arguments would still compile but would mix up txid, name and topic.
          _item = RoomEntity(_tmpTxid,_tmpName,_tmpTopic,_tmpFlags,_tmpRetentionDays,_tmpJoined,_tmpLastMessageAtEpochSeconds,_tmpIsExpired)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one IN list with a placeholder per txid, so the SQL text depends on the list size:
   * three txids give IN (?,?,?). Txids with no row are simply absent from the result, and a txid
   * listed twice still matches its row once.
   */
  public override suspend fun findByTxids(txids: List<String>): List<RoomEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM rooms WHERE txid IN (")
    val _inputSize: Int = txids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // Results come back sorted by name case-insensitively, not in the order of txids.
    _stringBuilder.append(") ORDER BY name COLLATE NOCASE")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based and bound in list order, the same order appendPlaceholders
        // wrote them.
        var _argIndex: Int = 1
        for (_item in txids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfTxid: Int = getColumnIndexOrThrow(_stmt, "txid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTopic: Int = getColumnIndexOrThrow(_stmt, "topic")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRetentionDays: Int = getColumnIndexOrThrow(_stmt, "retentionDays")
        val _columnIndexOfJoined: Int = getColumnIndexOrThrow(_stmt, "joined")
        val _columnIndexOfLastMessageAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastMessageAtEpochSeconds")
        val _columnIndexOfIsExpired: Int = getColumnIndexOrThrow(_stmt, "isExpired")
        val _result: MutableList<RoomEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: RoomEntity
          val _tmpTxid: String
          _tmpTxid = _stmt.getText(_columnIndexOfTxid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTopic: String
          _tmpTopic = _stmt.getText(_columnIndexOfTopic)
          val _tmpFlags: Long
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags)
          val _tmpRetentionDays: Int
          _tmpRetentionDays = _stmt.getLong(_columnIndexOfRetentionDays).toInt()
          val _tmpJoined: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfJoined).toInt()
          _tmpJoined = _tmp != 0
          val _tmpLastMessageAtEpochSeconds: Long
          _tmpLastMessageAtEpochSeconds = _stmt.getLong(_columnIndexOfLastMessageAtEpochSeconds)
          val _tmpIsExpired: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsExpired).toInt()
          _tmpIsExpired = _tmp_1 != 0
          _item_1 = RoomEntity(_tmpTxid,_tmpName,_tmpTopic,_tmpFlags,_tmpRetentionDays,_tmpJoined,_tmpLastMessageAtEpochSeconds,_tmpIsExpired)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Steps at most once: the first matching row becomes the entity, and no row gives null.
   */
  public override suspend fun findByTxid(txid: String): RoomEntity? {
    val _sql: String = "SELECT * FROM rooms WHERE txid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, txid)
        val _columnIndexOfTxid: Int = getColumnIndexOrThrow(_stmt, "txid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTopic: Int = getColumnIndexOrThrow(_stmt, "topic")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRetentionDays: Int = getColumnIndexOrThrow(_stmt, "retentionDays")
        val _columnIndexOfJoined: Int = getColumnIndexOrThrow(_stmt, "joined")
        val _columnIndexOfLastMessageAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastMessageAtEpochSeconds")
        val _columnIndexOfIsExpired: Int = getColumnIndexOrThrow(_stmt, "isExpired")
        val _result: RoomEntity?
        if (_stmt.step()) {
          val _tmpTxid: String
          _tmpTxid = _stmt.getText(_columnIndexOfTxid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTopic: String
          _tmpTopic = _stmt.getText(_columnIndexOfTopic)
          val _tmpFlags: Long
          _tmpFlags = _stmt.getLong(_columnIndexOfFlags)
          val _tmpRetentionDays: Int
          _tmpRetentionDays = _stmt.getLong(_columnIndexOfRetentionDays).toInt()
          val _tmpJoined: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfJoined).toInt()
          _tmpJoined = _tmp != 0
          val _tmpLastMessageAtEpochSeconds: Long
          _tmpLastMessageAtEpochSeconds = _stmt.getLong(_columnIndexOfLastMessageAtEpochSeconds)
          val _tmpIsExpired: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsExpired).toInt()
          _tmpIsExpired = _tmp_1 != 0
          _result = RoomEntity(_tmpTxid,_tmpName,_tmpTopic,_tmpFlags,_tmpRetentionDays,_tmpJoined,_tmpLastMessageAtEpochSeconds,_tmpIsExpired)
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
   * EXISTS yields a single 0 or 1 value, read by position 0; the false branch covers a statement
   * that returns no row.
   */
  public override suspend fun exists(txid: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM rooms WHERE txid = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, txid)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the given txids that have a row, in whatever order SQLite produces since there is no
   * ORDER BY. With txids a, b and c and only b stored, the result is [b].
   */
  public override suspend fun existingTxids(txids: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT txid FROM rooms WHERE txid IN (")
    val _inputSize: Int = txids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in txids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes inside a write transaction; an unknown txid removes nothing and raises no error.
   */
  public override suspend fun delete(txid: String) {
    val _sql: String = "DELETE FROM rooms WHERE txid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, txid)
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every listed txid in one statement within one transaction, so the deletion takes
   * effect for all of them or none.
   */
  public override suspend fun deleteByTxids(txids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM rooms WHERE txid IN (")
    val _inputSize: Int = txids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item in txids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the DELETE, which produces no rows to iterate.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the topic of each joined room sorted by topic; there is no DISTINCT, so two joined rooms
   * with the same topic give it twice.
   */
  public override fun observeJoinedTopics(): Flow<List<String>> {
    val _sql: String = "SELECT topic FROM rooms WHERE joined = 1 ORDER BY topic"
    // Emits a fresh list whenever `rooms` is invalidated, e.g. by updateJoined.
    return createFlow(__db, false, arrayOf("rooms")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateJoined(txid: String, joined: Boolean) {
    val _sql: String = "UPDATE rooms SET joined = ? WHERE txid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // joined is bound as 1 or 0, matching the integer encoding the readers decode.
        val _tmp: Int = if (joined) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, txid)
        // An unknown txid changes no row and raises no error.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches rows stored with joined = 0, the value updateJoined writes for false.
   */
  public override suspend fun nonJoinedTxids(): List<String> {
    val _sql: String = "SELECT txid FROM rooms WHERE joined = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every stored txid in no guaranteed order; an empty table gives an empty list.
   */
  public override suspend fun allTxids(): List<String> {
    val _sql: String = "SELECT txid FROM rooms"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converters this DAO needs: none, since every column maps to text or an integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
