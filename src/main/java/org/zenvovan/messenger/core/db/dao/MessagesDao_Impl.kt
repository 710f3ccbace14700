/*
 * Reads and writes MessageEntity rows in the Room database's `messages` table. Each entity is
 * bound to SQL parameters on the way in, and each result row is mapped back into an entity on the
 * way out. Writes use two adapters built once in init: one inserts a row and skips it silently on
 * a conflict, the other inserts and falls back to an update by messageId. Suspending calls run
 * through performSuspending, with writes in a transaction on a writable connection. The two
 * observe methods return Flows that rerun their query whenever Room reports that `messages`
 * changed. Every read prepares its own statement and closes it in a finally block.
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
import org.zenvovan.messenger.core.db.entity.MessageEntity

/**
 * Silences lint warnings caused by the underscore-prefixed names and explicit modifiers used
 * throughout the class.
 */
@Suppress(
    "NAME_SHADOWING", "LocalVariableName", "MemberVisibilityCanBePrivate", "RedundantVisibilityModifier",
    "UNCHECKED_CAST", "RedundantUnitReturnType", "PLATFORM_EXTENSION_TYPE_MISMATCH",
    "REDUNDANT_NULLABLE", "RedundantNullableReturnType", "KotlinRedundantDiagnosticSuppress",
)
/**
 * Takes the RoomDatabase it works on, and the init block builds both write adapters before any
 * method can run. Nothing is reassigned after construction, and each call obtains its connection
 * from performSuspending or createFlow.
 */
public class MessagesDao_Impl(
    __db: RoomDatabase,
) : MessagesDao {
    /**
     * Database every call runs against. It is passed to performSuspending and createFlow so they
     * can hand out connections and register table observers.
     */
    private val __db: RoomDatabase

    /**
     * Used only by insertIgnore. Its statement uses INSERT OR IGNORE, so a row that breaks the
     * primary key or another unique constraint is dropped instead of raising an error.
     */
    private val __insertAdapterOfMessageEntity: EntityInsertAdapter<MessageEntity>

    /**
     * Used only by upsertAll. It combines a plain insert adapter with an update adapter, and Room
     * runs the update for an entity when that entity's insert fails on a unique constraint.
     */
    private val __upsertAdapterOfMessageEntity: EntityUpsertAdapter<MessageEntity>

    /**
     * Each adapter only supplies SQL text and a bind routine. Room's adapter base classes prepare
     * and run the statement on the connection passed to each call.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfMessageEntity = object : EntityInsertAdapter<MessageEntity>() {
            // The column list fixes the meaning of each ? slot. bind must write messageId to slot
            // 1, conversationId to slot 2, and so on up to expiresAtEpochSeconds at slot 15, so
            // adding or moving a column means editing both places together.
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `messages` (`messageId`,`conversationId`,`senderAddress`,`recipientAddress`,`roomTopic`,`body`,`direction`,`transport`,`isRead`,`createdAtEpochSeconds`,`receivedAtEpochSeconds`,`clientMessageId`,`senderSequence`,`dedupeKey`,`expiresAtEpochSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Binds one entity into the insert. Non-null fields bind directly, and nullable fields
            // bind SQL NULL when absent, so the column holds NULL and not an empty string or a
            // zero.
            protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
                statement.bindText(1, entity.messageId)
                statement.bindText(2, entity.conversationId)
                val _tmpSenderAddress: String? = entity.senderAddress
                // Every nullable field follows this pattern: test for null, then bind either NULL
                // or the value at the same slot index.
                if (_tmpSenderAddress == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSenderAddress)
                }
                val _tmpRecipientAddress: String? = entity.recipientAddress
                if (_tmpRecipientAddress == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpRecipientAddress)
                }
                val _tmpRoomTopic: String? = entity.roomTopic
                if (_tmpRoomTopic == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpRoomTopic)
                }
                statement.bindText(6, entity.body)
                statement.bindText(7, entity.direction)
                statement.bindText(8, entity.transport)
                // SQLite has no boolean type, so isRead is stored as 1 or 0. The readers below
                // turn any non-zero value back into true.
                val _tmp: Int = if (entity.isRead) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                // Always bound as an integer because the field is non-null. It is the first sort
                // key of every list query in this class.
                statement.bindLong(10, entity.createdAtEpochSeconds)
                val _tmpReceivedAtEpochSeconds: Long? = entity.receivedAtEpochSeconds
                if (_tmpReceivedAtEpochSeconds == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindLong(11, _tmpReceivedAtEpochSeconds)
                }
                val _tmpClientMessageId: String? = entity.clientMessageId
                if (_tmpClientMessageId == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpClientMessageId)
                }
                val _tmpSenderSequence: Long? = entity.senderSequence
                if (_tmpSenderSequence == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindLong(13, _tmpSenderSequence)
                }
                val _tmpDedupeKey: String? = entity.dedupeKey
                if (_tmpDedupeKey == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpDedupeKey)
                }
                val _tmpExpiresAtEpochSeconds: Long? = entity.expiresAtEpochSeconds
                if (_tmpExpiresAtEpochSeconds == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpExpiresAtEpochSeconds)
                }
            }
        }
        // Pairs a plain INSERT, which throws on a key conflict instead of ignoring it, with an
        // UPDATE. That thrown constraint error is what lets Room switch to the update for the same
        // entity.
        this.__upsertAdapterOfMessageEntity = EntityUpsertAdapter<MessageEntity>(object :
            EntityInsertAdapter<MessageEntity>() {
            // Same columns and slot order as the ignore adapter, but without OR IGNORE, so a
            // duplicate key surfaces as an error that the upsert can catch.
            protected override fun createQuery(): String = "INSERT INTO `messages` (`messageId`,`conversationId`,`senderAddress`,`recipientAddress`,`roomTopic`,`body`,`direction`,`transport`,`isRead`,`createdAtEpochSeconds`,`receivedAtEpochSeconds`,`clientMessageId`,`senderSequence`,`dedupeKey`,`expiresAtEpochSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
                statement.bindText(1, entity.messageId)
                statement.bindText(2, entity.conversationId)
                val _tmpSenderAddress: String? = entity.senderAddress
                if (_tmpSenderAddress == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSenderAddress)
                }
                val _tmpRecipientAddress: String? = entity.recipientAddress
                if (_tmpRecipientAddress == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpRecipientAddress)
                }
                val _tmpRoomTopic: String? = entity.roomTopic
                if (_tmpRoomTopic == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpRoomTopic)
                }
                statement.bindText(6, entity.body)
                statement.bindText(7, entity.direction)
                statement.bindText(8, entity.transport)
                val _tmp: Int = if (entity.isRead) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                statement.bindLong(10, entity.createdAtEpochSeconds)
                val _tmpReceivedAtEpochSeconds: Long? = entity.receivedAtEpochSeconds
                if (_tmpReceivedAtEpochSeconds == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindLong(11, _tmpReceivedAtEpochSeconds)
                }
                val _tmpClientMessageId: String? = entity.clientMessageId
                if (_tmpClientMessageId == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpClientMessageId)
                }
                val _tmpSenderSequence: Long? = entity.senderSequence
                if (_tmpSenderSequence == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindLong(13, _tmpSenderSequence)
                }
                val _tmpDedupeKey: String? = entity.dedupeKey
                if (_tmpDedupeKey == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpDedupeKey)
                }
                val _tmpExpiresAtEpochSeconds: Long? = entity.expiresAtEpochSeconds
                if (_tmpExpiresAtEpochSeconds == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpExpiresAtEpochSeconds)
                }
            }
        }, object : EntityDeleteOrUpdateAdapter<MessageEntity>() {
            // Rewrites all 15 columns of the row whose messageId equals slot 16. Because the row
            // is found by that same messageId, slot 1 writes back the key it already had.
            protected override fun createQuery(): String = "UPDATE `messages` SET `messageId` = ?,`conversationId` = ?,`senderAddress` = ?,`recipientAddress` = ?,`roomTopic` = ?,`body` = ?,`direction` = ?,`transport` = ?,`isRead` = ?,`createdAtEpochSeconds` = ?,`receivedAtEpochSeconds` = ?,`clientMessageId` = ?,`senderSequence` = ?,`dedupeKey` = ?,`expiresAtEpochSeconds` = ? WHERE `messageId` = ?"

            // Binds the same 15 values as the insert adapters, then repeats messageId for the
            // WHERE clause.
            protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
                statement.bindText(1, entity.messageId)
                statement.bindText(2, entity.conversationId)
                val _tmpSenderAddress: String? = entity.senderAddress
                if (_tmpSenderAddress == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSenderAddress)
                }
                val _tmpRecipientAddress: String? = entity.recipientAddress
                if (_tmpRecipientAddress == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpRecipientAddress)
                }
                val _tmpRoomTopic: String? = entity.roomTopic
                if (_tmpRoomTopic == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpRoomTopic)
                }
                statement.bindText(6, entity.body)
                statement.bindText(7, entity.direction)
                statement.bindText(8, entity.transport)
                val _tmp: Int = if (entity.isRead) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                statement.bindLong(10, entity.createdAtEpochSeconds)
                val _tmpReceivedAtEpochSeconds: Long? = entity.receivedAtEpochSeconds
                if (_tmpReceivedAtEpochSeconds == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindLong(11, _tmpReceivedAtEpochSeconds)
                }
                val _tmpClientMessageId: String? = entity.clientMessageId
                if (_tmpClientMessageId == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpClientMessageId)
                }
                val _tmpSenderSequence: Long? = entity.senderSequence
                if (_tmpSenderSequence == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindLong(13, _tmpSenderSequence)
                }
                val _tmpDedupeKey: String? = entity.dedupeKey
                if (_tmpDedupeKey == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpDedupeKey)
                }
                val _tmpExpiresAtEpochSeconds: Long? = entity.expiresAtEpochSeconds
                if (_tmpExpiresAtEpochSeconds == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpExpiresAtEpochSeconds)
                }
                // Without this bind the WHERE slot would stay unbound. SQLite treats an unbound
                // parameter as NULL, and messageId = NULL matches no row, so the update would
                // change nothing.
                statement.bindText(16, entity.messageId)
            }
        })
    }

    /**
     * Inserts one message in a write transaction and returns the new SQLite rowid. Under Room's
     * insert contract the result is -1 when OR IGNORE skipped the row, so callers can tell a new
     * message from one already stored.
     */
    public override suspend fun insertIgnore(message: MessageEntity): Long = performSuspending(__db, false, true) { _connection ->
        val _result: Long = __insertAdapterOfMessageEntity.insertAndReturnId(_connection, message)
        _result
    }

    /**
     * Upserts the messages in list order inside one transaction. Any error other than the key
     * conflict that the upsert handles rolls back every row of the call. An empty list runs no
     * statements.
     */
    public override suspend fun upsertAll(messages: List<MessageEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfMessageEntity.upsert(_connection, messages)
    }

    /**
     * Returns a Flow of one conversation's messages, newest first. createFlow runs the query on
     * collection and again whenever the `messages` table is invalidated. A change to any row, even
     * one in another conversation, therefore delivers a fresh full list.
     */
    public override fun observeConversation(conversationId: String): Flow<List<MessageEntity>> {
        // Ties on createdAtEpochSeconds fall through to the receive time, using creation time when
        // that is NULL. Next come the sender, with NULL senders last, then senderSequence highest
        // first with NULLs last, and finally messageId. The CASE terms exist because SQLite sorts
        // NULL first in ASC order. Example: A(created 100, received NULL) and B(created 100,
        // received 105) compare as 100 against 105, so B comes first.
        val _sql: String = "SELECT * FROM messages WHERE conversationId = ? ORDER BY createdAtEpochSeconds DESC, COALESCE(receivedAtEpochSeconds, createdAtEpochSeconds) DESC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, CASE WHEN senderSequence IS NULL THEN 1 ELSE 0 END ASC, senderSequence DESC, messageId ASC"
        // false means the query runs outside a transaction. The table array is what the
        // invalidation tracker watches, so a query that reads another table must list that table
        // here too.
        return createFlow(__db, false, arrayOf("messages")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The only placeholder is conversationId. An id with no rows yields an empty list,
                // not an error.
                _stmt.bindText(_argIndex, conversationId)
                // SELECT * returns columns in table order, so each column is found by name. A
                // missing column throws here, before any row is read.
                val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
                val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
                val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
                val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
                val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
                val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
                val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
                val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
                val _columnIndexOfReceivedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "receivedAtEpochSeconds")
                val _columnIndexOfClientMessageId: Int = getColumnIndexOrThrow(_stmt, "clientMessageId")
                val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
                val _columnIndexOfDedupeKey: Int = getColumnIndexOrThrow(_stmt, "dedupeKey")
                val _columnIndexOfExpiresAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "expiresAtEpochSeconds")
                val _result: MutableList<MessageEntity> = mutableListOf<MessageEntity>()
                // step returns true once per row, in ORDER BY order, and false after the last row,
                // so the list keeps the query's ordering.
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpMessageId: String
                    // Columns that are always written as non-null are read straight with getText.
                    // The nullable columns below check isNull first, so NULL becomes Kotlin null
                    // rather than text or zero.
                    _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
                    val _tmpConversationId: String
                    _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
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
                    val _tmpDirection: String
                    _tmpDirection = _stmt.getText(_columnIndexOfDirection)
                    val _tmpTransport: String
                    _tmpTransport = _stmt.getText(_columnIndexOfTransport)
                    val _tmpIsRead: Boolean
                    val _tmp: Int
                    // Any non-zero integer reads as true, matching the 1 or 0 written by the
                    // adapters.
                    _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
                    _tmpIsRead = _tmp != 0
                    val _tmpCreatedAtEpochSeconds: Long
                    _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
                    val _tmpReceivedAtEpochSeconds: Long?
                    if (_stmt.isNull(_columnIndexOfReceivedAtEpochSeconds)) {
                        _tmpReceivedAtEpochSeconds = null
                    } else {
                        _tmpReceivedAtEpochSeconds = _stmt.getLong(_columnIndexOfReceivedAtEpochSeconds)
                    }
                    val _tmpClientMessageId: String?
                    if (_stmt.isNull(_columnIndexOfClientMessageId)) {
                        _tmpClientMessageId = null
                    } else {
                        _tmpClientMessageId = _stmt.getText(_columnIndexOfClientMessageId)
                    }
                    val _tmpSenderSequence: Long?
                    if (_stmt.isNull(_columnIndexOfSenderSequence)) {
                        _tmpSenderSequence = null
                    } else {
                        _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
                    }
                    val _tmpDedupeKey: String?
                    if (_stmt.isNull(_columnIndexOfDedupeKey)) {
                        _tmpDedupeKey = null
                    } else {
                        _tmpDedupeKey = _stmt.getText(_columnIndexOfDedupeKey)
                    }
                    val _tmpExpiresAtEpochSeconds: Long?
                    if (_stmt.isNull(_columnIndexOfExpiresAtEpochSeconds)) {
                        _tmpExpiresAtEpochSeconds = null
                    } else {
                        _tmpExpiresAtEpochSeconds = _stmt.getLong(_columnIndexOfExpiresAtEpochSeconds)
                    }
                    // Arguments are positional, so they must follow MessageEntity's parameter
                    // order. Swapping two fields of the same type would still compile but would
                    // silently mix up data.
                    _item =
                        MessageEntity(_tmpMessageId,_tmpConversationId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpDirection,_tmpTransport,_tmpIsRead,_tmpCreatedAtEpochSeconds,_tmpReceivedAtEpochSeconds,_tmpClientMessageId,_tmpSenderSequence,_tmpDedupeKey,_tmpExpiresAtEpochSeconds)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a read
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Reads the newest messages across all conversations as a one-time snapshot, in the same order
     * as observeConversation.
     */
    public override suspend fun recent(limit: Int): List<MessageEntity> {
        // The row count comes from the bound limit. A limit of 0 returns an empty list, and SQLite
        // treats a negative limit as no limit, returning every row. Example: limit 20 with 5
        // stored rows returns those 5.
        val _sql: String = "SELECT * FROM messages ORDER BY createdAtEpochSeconds DESC, COALESCE(receivedAtEpochSeconds, createdAtEpochSeconds) DESC, CASE WHEN senderAddress IS NULL THEN 1 ELSE 0 END ASC, senderAddress ASC, CASE WHEN senderSequence IS NULL THEN 1 ELSE 0 END ASC, senderSequence DESC, messageId ASC LIMIT ?"
        // true asks for a read-only connection and false for no transaction, the reverse of the
        // write methods' false, true.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
                val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
                val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
                val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
                val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
                val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
                val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
                val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
                val _columnIndexOfReceivedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "receivedAtEpochSeconds")
                val _columnIndexOfClientMessageId: Int = getColumnIndexOrThrow(_stmt, "clientMessageId")
                val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
                val _columnIndexOfDedupeKey: Int = getColumnIndexOrThrow(_stmt, "dedupeKey")
                val _columnIndexOfExpiresAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "expiresAtEpochSeconds")
                val _result: MutableList<MessageEntity> = mutableListOf<MessageEntity>()
                // Rows arrive already filtered, limited and ordered by SQLite, so this loop only
                // maps them to entities.
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpMessageId: String
                    _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
                    val _tmpConversationId: String
                    _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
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
                    val _tmpDirection: String
                    _tmpDirection = _stmt.getText(_columnIndexOfDirection)
                    val _tmpTransport: String
                    _tmpTransport = _stmt.getText(_columnIndexOfTransport)
                    val _tmpIsRead: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
                    _tmpIsRead = _tmp != 0
                    val _tmpCreatedAtEpochSeconds: Long
                    _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
                    val _tmpReceivedAtEpochSeconds: Long?
                    if (_stmt.isNull(_columnIndexOfReceivedAtEpochSeconds)) {
                        _tmpReceivedAtEpochSeconds = null
                    } else {
                        _tmpReceivedAtEpochSeconds = _stmt.getLong(_columnIndexOfReceivedAtEpochSeconds)
                    }
                    val _tmpClientMessageId: String?
                    if (_stmt.isNull(_columnIndexOfClientMessageId)) {
                        _tmpClientMessageId = null
                    } else {
                        _tmpClientMessageId = _stmt.getText(_columnIndexOfClientMessageId)
                    }
                    val _tmpSenderSequence: Long?
                    if (_stmt.isNull(_columnIndexOfSenderSequence)) {
                        _tmpSenderSequence = null
                    } else {
                        _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
                    }
                    val _tmpDedupeKey: String?
                    if (_stmt.isNull(_columnIndexOfDedupeKey)) {
                        _tmpDedupeKey = null
                    } else {
                        _tmpDedupeKey = _stmt.getText(_columnIndexOfDedupeKey)
                    }
                    val _tmpExpiresAtEpochSeconds: Long?
                    if (_stmt.isNull(_columnIndexOfExpiresAtEpochSeconds)) {
                        _tmpExpiresAtEpochSeconds = null
                    } else {
                        _tmpExpiresAtEpochSeconds = _stmt.getLong(_columnIndexOfExpiresAtEpochSeconds)
                    }
                    _item =
                        MessageEntity(_tmpMessageId,_tmpConversationId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpDirection,_tmpTransport,_tmpIsRead,_tmpCreatedAtEpochSeconds,_tmpReceivedAtEpochSeconds,_tmpClientMessageId,_tmpSenderSequence,_tmpDedupeKey,_tmpExpiresAtEpochSeconds)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reports whether a row with this messageId is stored, without loading the row.
     */
    public override suspend fun existsMessageId(messageId: String): Boolean {
        // EXISTS always yields exactly one row holding 1 or 0, whether or not any message matches.
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM messages WHERE messageId = ?)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, messageId)
                val _result: Boolean
                // The else branch runs only if step finds no row at all, and it reports false in
                // that case.
                if (_stmt.step()) {
                    val _tmp: Int
                    // Column 0 is the single value produced by EXISTS.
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
     * Same check as existsMessageId, but on dedupeKey. Rows with a NULL dedupeKey never match,
     * because = is never true against NULL in SQL.
     */
    public override suspend fun existsDedupeKey(dedupeKey: String): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM messages WHERE dedupeKey = ?)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, dedupeKey)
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
     * Flow of the newest incoming direct messages across all conversations, up to limit rows. It
     * reruns on any change to `messages`.
     */
    public override fun observeDirectInbox(limit: Int): Flow<List<MessageEntity>> {
        // Matches only rows whose transport is exactly 'dm' and whose direction is exactly 'IN',
        // compared case-sensitively by default. Sorting is by creation time alone, so messages
        // from the same second have no fixed order between them.
        val _sql: String = "SELECT * FROM messages WHERE transport = 'dm' AND direction = 'IN' ORDER BY createdAtEpochSeconds DESC LIMIT ?"
        return createFlow(__db, false, arrayOf("messages")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The limit follows the same rules as in recent: 0 returns nothing and a negative
                // value returns every matching row.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
                val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
                val _columnIndexOfSenderAddress: Int = getColumnIndexOrThrow(_stmt, "senderAddress")
                val _columnIndexOfRecipientAddress: Int = getColumnIndexOrThrow(_stmt, "recipientAddress")
                val _columnIndexOfRoomTopic: Int = getColumnIndexOrThrow(_stmt, "roomTopic")
                val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
                val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
                val _columnIndexOfTransport: Int = getColumnIndexOrThrow(_stmt, "transport")
                val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
                val _columnIndexOfCreatedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochSeconds")
                val _columnIndexOfReceivedAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "receivedAtEpochSeconds")
                val _columnIndexOfClientMessageId: Int = getColumnIndexOrThrow(_stmt, "clientMessageId")
                val _columnIndexOfSenderSequence: Int = getColumnIndexOrThrow(_stmt, "senderSequence")
                val _columnIndexOfDedupeKey: Int = getColumnIndexOrThrow(_stmt, "dedupeKey")
                val _columnIndexOfExpiresAtEpochSeconds: Int = getColumnIndexOrThrow(_stmt, "expiresAtEpochSeconds")
                val _result: MutableList<MessageEntity> = mutableListOf<MessageEntity>()
                while (_stmt.step()) {
                    val _item: MessageEntity
                    val _tmpMessageId: String
                    _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
                    val _tmpConversationId: String
                    _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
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
                    val _tmpDirection: String
                    _tmpDirection = _stmt.getText(_columnIndexOfDirection)
                    val _tmpTransport: String
                    _tmpTransport = _stmt.getText(_columnIndexOfTransport)
                    val _tmpIsRead: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
                    _tmpIsRead = _tmp != 0
                    val _tmpCreatedAtEpochSeconds: Long
                    _tmpCreatedAtEpochSeconds = _stmt.getLong(_columnIndexOfCreatedAtEpochSeconds)
                    val _tmpReceivedAtEpochSeconds: Long?
                    if (_stmt.isNull(_columnIndexOfReceivedAtEpochSeconds)) {
                        _tmpReceivedAtEpochSeconds = null
                    } else {
                        _tmpReceivedAtEpochSeconds = _stmt.getLong(_columnIndexOfReceivedAtEpochSeconds)
                    }
                    val _tmpClientMessageId: String?
                    if (_stmt.isNull(_columnIndexOfClientMessageId)) {
                        _tmpClientMessageId = null
                    } else {
                        _tmpClientMessageId = _stmt.getText(_columnIndexOfClientMessageId)
                    }
                    val _tmpSenderSequence: Long?
                    if (_stmt.isNull(_columnIndexOfSenderSequence)) {
                        _tmpSenderSequence = null
                    } else {
                        _tmpSenderSequence = _stmt.getLong(_columnIndexOfSenderSequence)
                    }
                    val _tmpDedupeKey: String?
                    if (_stmt.isNull(_columnIndexOfDedupeKey)) {
                        _tmpDedupeKey = null
                    } else {
                        _tmpDedupeKey = _stmt.getText(_columnIndexOfDedupeKey)
                    }
                    val _tmpExpiresAtEpochSeconds: Long?
                    if (_stmt.isNull(_columnIndexOfExpiresAtEpochSeconds)) {
                        _tmpExpiresAtEpochSeconds = null
                    } else {
                        _tmpExpiresAtEpochSeconds = _stmt.getLong(_columnIndexOfExpiresAtEpochSeconds)
                    }
                    // Built the same way as in the other two list readers, so changing
                    // MessageEntity's fields means updating all three mappings.
                    _item =
                        MessageEntity(_tmpMessageId,_tmpConversationId,_tmpSenderAddress,_tmpRecipientAddress,_tmpRoomTopic,_tmpBody,_tmpDirection,_tmpTransport,_tmpIsRead,_tmpCreatedAtEpochSeconds,_tmpReceivedAtEpochSeconds,_tmpClientMessageId,_tmpSenderSequence,_tmpDedupeKey,_tmpExpiresAtEpochSeconds)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Marks every unread message in the conversation as read, in one write transaction. Nothing is
     * returned, so callers cannot see how many rows changed.
     */
    public override suspend fun markConversationRead(conversationId: String): Unit {
        // The isRead = 0 condition limits the update to unread rows. Rows already read are left
        // untouched, and a conversation with nothing unread changes no rows.
        val _sql: String = "UPDATE messages SET isRead = 1 WHERE conversationId = ? AND isRead = 0"
        performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, conversationId)
                // One step executes the UPDATE, which produces no result rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list: every MessageEntity field is bound and read as plain TEXT or
         * INTEGER, so no converter classes are needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
