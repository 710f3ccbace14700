/*
 * Stores outgoing messages as OutboxEntity rows in the outbox table on the RoomDatabase and
 * exposes them through the OutboxDao contract. Rows enter through enqueue, which upserts by id,
 * change through updateStatus and markSending, and leave through delete and clearSent. claimReady
 * and hasReadyWork run the inherited implementations inside one transaction, so any queries and
 * updates they make through this DAO commit or roll back together. Every read maps each result row
 * column by column into an OutboxEntity, checking nullable columns with isNull first. The two
 * observe methods return Flows that re-run their query whenever the outbox table changes.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import org.zenvovan.messenger.core.db.entity.OutboxEntity

@Suppress("ClassName", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "UNCHECKED_CAST", "UnusedImport")
public class OutboxDao_Impl(
  __db: RoomDatabase,
) : OutboxDao() {
  /**
   * The single database that every statement in this DAO is prepared and run on, through
   * performSuspending, performInTransactionSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Upsert used by enqueue: it first tries the INSERT below, and if that insert fails on a key
   * conflict it runs the UPDATE keyed on id instead, so re-enqueueing an existing id overwrites
   * that row rather than adding a second one.
   */
  private val __upsertAdapterOfOutboxEntity: EntityUpsertAdapter<OutboxEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfOutboxEntity = EntityUpsertAdapter<OutboxEntity>(object : EntityInsertAdapter<OutboxEntity>() {
      // Eleven columns in a fixed order; placeholder n here must match bind index n in bind below,
      // so adding or reordering a column means changing both together.
      override fun createQuery(): String = "INSERT INTO `outbox` (`id`,`senderAddress`,`recipientAddress`,`roomTopic`,`body`,`transport`,`status`,`retryCount`,`senderSequence`,`createdAtEpochSeconds`,`lastAttemptEpochSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Nullable fields are bound as SQL NULL explicitly, and non-null fields are bound directly;
      // retryCount is widened from Int to Long because integers are bound as 64-bit values.
      override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        statement.bindText(1, entity.id)
        val _tmpSenderAddress: String? = entity.senderAddress
        if (_tmpSenderAddress == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSenderAddress)
        }
        val _tmpRecipientAddress: String? = entity.recipientAddress
        if (_tmpRecipientAddress == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpRecipientAddress)
        }
        val _tmpRoomTopic: String? = entity.roomTopic
        if (_tmpRoomTopic == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpRoomTopic)
        }
        statement.bindText(5, entity.body)
        statement.bindText(6, entity.transport)
        statement.bindText(7, entity.status)
        statement.bindLong(8, entity.retryCount.toLong())
        statement.bindLong(9, entity.senderSequence)
        statement.bindLong(10, entity.createdAtEpochSeconds)
        val _tmpLastAttemptEpochSeconds: Long? = entity.lastAttemptEpochSeconds
        if (_tmpLastAttemptEpochSeconds == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpLastAttemptEpochSeconds)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<OutboxEntity>() {
      // Twelve placeholders: the first eleven rewrite every column, including id to its own value,
      // and the twelfth selects the row by its existing id.
      override fun createQuery(): String = "UPDATE `outbox` SET `id` = ?,`senderAddress` = ?,`recipientAddress` = ?,`roomTopic` = ?,`body` = ?,`transport` = ?,`status` = ?,`retryCount` = ?,`senderSequence` = ?,`createdAtEpochSeconds` = ?,`lastAttemptEpochSeconds` = ? WHERE `id` = ?"

      override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        statement.bindText(1, entity.id)
        val _tmpSenderAddress: String? = entity.senderAddress
        if (_tmpSenderAddress == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSenderAddress)
        }
        val _tmpRecipientAddress: String? = entity.recipientAddress
        if (_tmpRecipientAddress == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpRecipientAddress)
        }
        val _tmpRoomTopic: String? = entity.roomTopic
        if (_tmpRoomTopic == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpRoomTopic)
        }
        statement.bindText(5, entity.body)
        statement.bindText(6, entity.transport)
        statement.bindText(7, entity.status)
        statement.bindLong(8, entity.retryCount.toLong())
        statement.bindLong(9, entity.senderSequence)
        statement.bindLong(10, entity.createdAtEpochSeconds)
        val _tmpLastAttemptEpochSeconds: Long? = entity.lastAttemptEpochSeconds
        if (_tmpLastAttemptEpochSeconds == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpLastAttemptEpochSeconds)
        }
        // Index 12 feeds the WHERE clause, so it must be the same id bound at index 1 or the
        // update would target a different row.
        statement.bindText(12, entity.id)
      }
    })
  }

  /**
   * Runs the inherited claim logic inside a single transaction, so an exception anywhere in it
   * rolls back every change it made and leaves no row half-claimed.
   */
  public override suspend fun claimReady(limit: Int, nowEpochSeconds: Long): List<OutboxEntity> = performInTransactionSuspending(__db) {
        super@OutboxDao_Impl.claimReady(limit, nowEpochSeconds)
      }

  /**
   * Wrapped in a transaction like claimReady, so everything the inherited check reads comes from
   * one consistent state of the table.
   */
  public override suspend fun hasReadyWork(nowEpochSeconds: Long): Boolean = performInTransactionSuspending(__db) {
        super@OutboxDao_Impl.hasReadyWork(nowEpochSeconds)
      }

  /**
   * A write inside a transaction; because of the upsert, an existing id has all eleven columns
   * replaced, including status and retryCount, by the values in item.
   */
  public override suspend fun enqueue(item: OutboxEntity): Unit = performSuspending(__db, false, true, {
    _connection ->
    __upsertAdapterOfOutboxEntity.upsert(_connection, item)
    Unit
  })

  public override suspend fun pending(): List<OutboxEntity> {
    // Oldest first; within the same second, rows with a sender come before rows without one (the
    // CASE maps non-null to 0), then by sender address and senderSequence, with id as the last
    // tie-break so the order is total. Example: at createdAt 100, rows (a, seq 2), (null), (a, seq
    // 1) come back as a/1, a/2, null.
    val _sql: String = "SELECT * FROM outbox WHERE status = 'PENDING' ORDER BY createdAtEpochSeconds ASC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, senderSequence ASC, id ASC"
    // Read-only and outside a transaction; an empty match yields an empty list, not null.
    return performSuspending(__db, true, false, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name and throw if a column is absent, so the mapping
        // does not depend on the column order SELECT * returns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
        val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
        val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _columnIndexOfLastAttemptEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastAttemptEpochSeconds")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        // Each step advances one row and returns false once rows run out, so the loop builds
        // exactly one entity per matching row.
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderAddress: String?
          if (_stmt.isNull(_columnIndexOfSenderAddress)) {
            _tmpSenderAddress = null
          } else {
            _tmpSenderAddress = _stmt.getText(_columnIndexOfSenderAddress)
          }
          val _tmpRecipientAddress: String?
          if (_stmt.isNull(_columnIndexOfRecipientAddress)) {
            _tmpRecipientAddress = null
          } else {
            _tmpRecipientAddress = _stmt.getText(_columnIndexOfRecipientAddress)
          }
          val _tmpRoomTopic: String?
          if (_stmt.isNull(_columnIndexOfRoomTopic)) {
            _tmpRoomTopic = null
          } else {
            _tmpRoomTopic = _stmt.getText(_columnIndexOfRoomTopic)
          }
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpTransport: String
          _tmpTransport = _stmt.getText(_columnIndexOfTransport)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRetryCount: Int
          // retryCount is stored as an integer and read back as Long, then narrowed to Int to fit
          // the entity field.
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpSenderSequence: Long
          _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          val _tmpLastAttemptEpochSeconds: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptEpochSeconds)) {
            _tmpLastAttemptEpochSeconds = null
          } else {
            _tmpLastAttemptEpochSeconds = _stmt.getLong(_columnIndexOfLastAttemptEpochSeconds)
          }
          _item = OutboxEntity(_tmpId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpTransport,_tmpStatus,_tmpRetryCount,_tmpSenderSequence,_tmpCreatedAtEpochSeconds,_tmpLastAttemptEpochSeconds)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    })
  }

  public override fun observeAll(): Flow<List<OutboxEntity>> {
    // The reverse of pending's order: newest first, and within one sender the highest
    // senderSequence first; null senders still sort after named senders, and id stays ascending as
    // the final tie-break.
    val _sql: String = "SELECT * FROM outbox ORDER BY createdAtEpochSeconds DESC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, senderSequence DESC, id ASC"
    // The second argument asks for no transaction; the table list makes the Flow re-run this block
    // and emit a fresh list after any change to outbox.
    return createFlow(__db, false, arrayOf("outbox"), {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
        val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
        val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _columnIndexOfLastAttemptEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastAttemptEpochSeconds")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderAddress: String?
          if (_stmt.isNull(_columnIndexOfSenderAddress)) {
            _tmpSenderAddress = null
          } else {
            _tmpSenderAddress = _stmt.getText(_columnIndexOfSenderAddress)
          }
          val _tmpRecipientAddress: String?
          if (_stmt.isNull(_columnIndexOfRecipientAddress)) {
            _tmpRecipientAddress = null
          } else {
            _tmpRecipientAddress = _stmt.getText(_columnIndexOfRecipientAddress)
          }
          val _tmpRoomTopic: String?
          if (_stmt.isNull(_columnIndexOfRoomTopic)) {
            _tmpRoomTopic = null
          } else {
            _tmpRoomTopic = _stmt.getText(_columnIndexOfRoomTopic)
          }
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpTransport: String
          _tmpTransport = _stmt.getText(_columnIndexOfTransport)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpSenderSequence: Long
          _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          val _tmpLastAttemptEpochSeconds: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptEpochSeconds)) {
            _tmpLastAttemptEpochSeconds = null
          } else {
            _tmpLastAttemptEpochSeconds = _stmt.getLong(_columnIndexOfLastAttemptEpochSeconds)
          }
          _item = OutboxEntity(_tmpId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpTransport,_tmpStatus,_tmpRetryCount,_tmpSenderSequence,_tmpCreatedAtEpochSeconds,_tmpLastAttemptEpochSeconds)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  public override fun observeDirectOutbox(): Flow<List<OutboxEntity>> {
    // Filters to transport 'dm' only, newest first. It has no tie-break, so rows created in the
    // same second come back in an order SQL does not fix.
    val _sql: String = "SELECT * FROM outbox WHERE transport = 'dm' ORDER BY createdAtEpochSeconds DESC"
    // Re-queries on any outbox change, including changes to rows whose transport is not 'dm',
    // which can emit an unchanged list.
    return createFlow(__db, false, arrayOf("outbox"), {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
        val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
        val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _columnIndexOfLastAttemptEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastAttemptEpochSeconds")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderAddress: String?
          if (_stmt.isNull(_columnIndexOfSenderAddress)) {
            _tmpSenderAddress = null
          } else {
            _tmpSenderAddress = _stmt.getText(_columnIndexOfSenderAddress)
          }
          val _tmpRecipientAddress: String?
          if (_stmt.isNull(_columnIndexOfRecipientAddress)) {
            _tmpRecipientAddress = null
          } else {
            _tmpRecipientAddress = _stmt.getText(_columnIndexOfRecipientAddress)
          }
          val _tmpRoomTopic: String?
          if (_stmt.isNull(_columnIndexOfRoomTopic)) {
            _tmpRoomTopic = null
          } else {
            _tmpRoomTopic = _stmt.getText(_columnIndexOfRoomTopic)
          }
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpTransport: String
          _tmpTransport = _stmt.getText(_columnIndexOfTransport)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpSenderSequence: Long
          _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          val _tmpLastAttemptEpochSeconds: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptEpochSeconds)) {
            _tmpLastAttemptEpochSeconds = null
          } else {
            _tmpLastAttemptEpochSeconds = _stmt.getLong(_columnIndexOfLastAttemptEpochSeconds)
          }
          _item = OutboxEntity(_tmpId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpTransport,_tmpStatus,_tmpRetryCount,_tmpSenderSequence,_tmpCreatedAtEpochSeconds,_tmpLastAttemptEpochSeconds)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Uses the same ordering as pending and findByIds, so the candidates for one sender arrive in
   * ascending senderSequence order ahead of any later rows.
   */
  protected override suspend fun claimCandidates(limit: Int): List<OutboxEntity> {
    // SENDING rows are included so that stale ones can be found. markSending decides which
    // candidates are actually claimed. Rows that used up their 8 attempts are left out, so they
    // cannot fill the scan. In SQLite a negative limit means no upper bound.
    val _sql: String = "SELECT * FROM outbox WHERE status = 'SENDING' OR (status = 'PENDING' AND retryCount < 8) OR (status = 'FAILED' AND retryCount < 8) ORDER BY createdAtEpochSeconds ASC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, senderSequence ASC, id ASC LIMIT ?"
    return performSuspending(__db, true, false, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is the only bound parameter and is passed straight through, so a negative
        // value returns every qualifying row.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
        val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
        val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _columnIndexOfLastAttemptEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastAttemptEpochSeconds")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderAddress: String?
          if (_stmt.isNull(_columnIndexOfSenderAddress)) {
            _tmpSenderAddress = null
          } else {
            _tmpSenderAddress = _stmt.getText(_columnIndexOfSenderAddress)
          }
          val _tmpRecipientAddress: String?
          if (_stmt.isNull(_columnIndexOfRecipientAddress)) {
            _tmpRecipientAddress = null
          } else {
            _tmpRecipientAddress = _stmt.getText(_columnIndexOfRecipientAddress)
          }
          val _tmpRoomTopic: String?
          if (_stmt.isNull(_columnIndexOfRoomTopic)) {
            _tmpRoomTopic = null
          } else {
            _tmpRoomTopic = _stmt.getText(_columnIndexOfRoomTopic)
          }
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpTransport: String
          _tmpTransport = _stmt.getText(_columnIndexOfTransport)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpSenderSequence: Long
          _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          val _tmpLastAttemptEpochSeconds: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptEpochSeconds)) {
            _tmpLastAttemptEpochSeconds = null
          } else {
            _tmpLastAttemptEpochSeconds = _stmt.getLong(_columnIndexOfLastAttemptEpochSeconds)
          }
          _item = OutboxEntity(_tmpId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpTransport,_tmpStatus,_tmpRetryCount,_tmpSenderSequence,_tmpCreatedAtEpochSeconds,_tmpLastAttemptEpochSeconds)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Builds an IN list with one placeholder per id at call time, because the number of ids changes
   * from call to call. Ids with no matching row are simply missing from the result, a repeated id
   * still matches its row only once, and results follow the shared claim ordering, not the order
   * of ids.
   */
  protected override suspend fun findByIds(ids: List<String>): List<OutboxEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM outbox WHERE id IN (")
    val _inputSize: Int = ids.size
    // Appends ids.size comma-separated question marks; this count must equal the number of binds
    // made in the loop below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY createdAtEpochSeconds ASC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, senderSequence ASC, id ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound from index 1 in list order, one per placeholder.
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
        val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
        val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
        val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
        val _columnIndexOfLastAttemptEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "lastAttemptEpochSeconds")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderAddress: String?
          if (_stmt.isNull(_columnIndexOfSenderAddress)) {
            _tmpSenderAddress = null
          } else {
            _tmpSenderAddress = _stmt.getText(_columnIndexOfSenderAddress)
          }
          val _tmpRecipientAddress: String?
          if (_stmt.isNull(_columnIndexOfRecipientAddress)) {
            _tmpRecipientAddress = null
          } else {
            _tmpRecipientAddress = _stmt.getText(_columnIndexOfRecipientAddress)
          }
          val _tmpRoomTopic: String?
          if (_stmt.isNull(_columnIndexOfRoomTopic)) {
            _tmpRoomTopic = null
          } else {
            _tmpRoomTopic = _stmt.getText(_columnIndexOfRoomTopic)
          }
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpTransport: String
          _tmpTransport = _stmt.getText(_columnIndexOfTransport)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpSenderSequence: Long
          _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
          val _tmpCreatedAtEpochSeconds: Long
          _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
          val _tmpLastAttemptEpochSeconds: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptEpochSeconds)) {
            _tmpLastAttemptEpochSeconds = null
          } else {
            _tmpLastAttemptEpochSeconds = _stmt.getLong(_columnIndexOfLastAttemptEpochSeconds)
          }
          _item_1 = OutboxEntity(_tmpId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpTransport,_tmpStatus,_tmpRetryCount,_tmpSenderSequence,_tmpCreatedAtEpochSeconds,_tmpLastAttemptEpochSeconds)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Sets the status and stamps lastAttemptEpochSeconds with the given time, leaving retryCount
   * unchanged; an id that matches no row changes nothing and raises no error.
   */
  public override suspend fun updateStatus(
    id: String,
    status: String,
    nowEpochSeconds: Long,
  ): Unit {
    val _sql: String = "UPDATE outbox SET status = ?, lastAttemptEpochSeconds = ? WHERE id = ?"
    return performSuspending(__db, false, true, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        _stmt.bindLong(_argIndex, nowEpochSeconds)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE; the number of affected rows is not reported back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Removes one row by primary key; deleting an absent id is a silent no-op.
   */
  public override suspend fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM outbox WHERE id = ?"
    return performSuspending(__db, false, true, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  public override suspend fun clearSent(): Unit {
    // Removes only rows whose status is exactly 'SENT'; every other status, whatever its
    // retryCount, stays.
    val _sql: String = "DELETE FROM outbox WHERE status = 'SENT'"
    return performSuspending(__db, false, true, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Claims rows in one UPDATE: a listed row changes only while it is PENDING or FAILED, or it is
   * SENDING with a last attempt at or before the stale cutoff. Each changed row becomes SENDING,
   * gains one retry and takes the current time as its last attempt; the return value is how many
   * rows changed. Example with cutoff 100: a PENDING, b SENDING at 90, c SENDING at 150 gives 2,
   * since only a and b qualify.
   */
  protected override suspend fun markSending(
    ids: List<String>,
    nowEpochSeconds: Long,
    staleBeforeEpochSeconds: Long,
  ): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The increment happens in SQL, so it reads and writes the stored retryCount in one statement
    // rather than using a value read earlier.
    _stringBuilder.append("UPDATE outbox SET status = 'SENDING', retryCount = retryCount + 1, lastAttemptEpochSeconds = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // COALESCE treats a SENDING row with no recorded attempt as time 0, so it counts as stale for
    // any cutoff of 0 or more. The status test is repeated here so that a row already claimed and
    // still fresh is left alone.
    _stringBuilder.append(") AND (status IN ('PENDING', 'FAILED') OR (status = 'SENDING' AND COALESCE(lastAttemptEpochSeconds, 0) <= ")
    _stringBuilder.append("?")
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true, {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the text: index 1 is the new lastAttempt time, then the ids, then the
        // cutoff.
        _stmt.bindLong(_argIndex, nowEpochSeconds)
        _argIndex = 2
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Recomputed from the list size, so the cutoff lands after the last id. Example: three ids
        // take indexes 2, 3 and 4, and the cutoff goes to 5.
        _argIndex = 2 + _inputSize
        _stmt.bindLong(_argIndex, staleBeforeEpochSeconds)
        _stmt.step()
        // Reads the connection's count of rows changed by the statement just run, which becomes
        // the method's Int result.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    })
  }

  public companion object {
    /**
     * Every entity field maps directly to a text or integer column, so no type converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
