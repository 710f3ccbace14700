package org.zenvovan.messenger.db

import android.content.ContextWrapper
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.crypto.EncryptedDatabasePassphraseProvider
import org.zenvovan.messenger.core.db.DatabaseModule
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.engine.database
import org.zenvovan.messenger.engine.now
import org.zenvovan.messenger.start.StandInRunner

@RunWith(StandInRunner::class)
class DatabaseTest {

    @Test
    fun appDatabaseOpensAtVersion5() {
        // The app's own instance, built by DatabaseModule over the SQLCipher stand-in.
        assertEquals(5, database.openHelper.readableDatabase.version)
        assertEquals(emptyList<OutboxEntity>(), runBlocking { database.outboxDao().pending() })
    }

    @Test
    fun version1DatabaseMigratesTo5AndValidates() {
        // Version 1 is what Migrations.kt starts from: contacts, rooms (nullable last-message
        // time), transactions, messages (no identity columns) and settings; no outbox yet.
        val file = "legacy-omega.db"
        object : SQLiteOpenHelper(app, file, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                V1_SCHEMA.forEach(db::execSQL)
                db.execSQL(
                    "INSERT INTO rooms (txid, name, topic, flags, retentionDays, joined, lastMessageAtEpochSeconds, isExpired) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    arrayOf("ab".repeat(32), "Lobby", "omega.room.abababababab", 1, 7, 1, null, 0),
                )
                db.execSQL(
                    "INSERT INTO messages (messageId, conversationId, senderAddress, recipientAddress, roomTopic, body, direction, transport, isRead, createdAtEpochSeconds) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    arrayOf("m1", "dm:peer", "peer", null, null, "kept across migrations", "IN", "dm", 0, 1_000),
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }.writableDatabase.close()

        // DatabaseModule opens "omega.db"; this context resolves that name to the legacy file.
        val legacyContext = object : ContextWrapper(app) {
            override fun getDatabasePath(name: String): File = app.getDatabasePath(file)
        }
        val db = DatabaseModule.provideOmegaDatabase(legacyContext, EncryptedDatabasePassphraseProvider(app))
        try {
            // Room runs the migrations and validates every table against version 5 on first use.
            assertEquals(5, db.openHelper.writableDatabase.version)
            runBlocking {
                val room = db.roomsDao().findByTxid("ab".repeat(32))!!
                assertEquals(0L, room.lastMessageAtEpochSeconds)
                assertEquals(listOf("omega.room.abababababab"), db.roomsDao().observeJoinedTopics().now())
                val message = db.messagesDao().observeConversation("dm:peer").now().single()
                assertEquals("kept across migrations", message.body)
                assertNull(message.dedupeKey)
                assertNull(message.expiresAtEpochSeconds)
                db.outboxDao().enqueue(
                    OutboxEntity("o1", "sender", "peer", null, "queued", "dm", "PENDING", 0, 3, 1_000),
                )
                assertEquals("sender", db.outboxDao().pending().single().senderAddress)
            }
        } finally {
            db.close()
        }
    }

    private companion object {
        val V1_SCHEMA = listOf(
            "CREATE TABLE `contacts` (`address` TEXT NOT NULL, `label` TEXT NOT NULL, `notes` TEXT, `createdAtEpochSeconds` INTEGER NOT NULL, PRIMARY KEY(`address`))",
            "CREATE TABLE `rooms` (`txid` TEXT NOT NULL, `name` TEXT NOT NULL, `topic` TEXT NOT NULL, `flags` INTEGER NOT NULL, `retentionDays` INTEGER NOT NULL, `joined` INTEGER NOT NULL, `lastMessageAtEpochSeconds` INTEGER, `isExpired` INTEGER NOT NULL, PRIMARY KEY(`txid`))",
            "CREATE TABLE `transactions` (`txid` TEXT NOT NULL, `address` TEXT, `category` TEXT NOT NULL, `amount` TEXT NOT NULL, `fee` TEXT, `confirmations` INTEGER NOT NULL, `timestampEpochSeconds` INTEGER NOT NULL, `blockHash` TEXT, PRIMARY KEY(`txid`))",
            "CREATE TABLE `messages` (`messageId` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `senderAddress` TEXT, `recipientAddress` TEXT, `roomTopic` TEXT, `body` TEXT NOT NULL, `direction` TEXT NOT NULL, `transport` TEXT NOT NULL, `isRead` INTEGER NOT NULL, `createdAtEpochSeconds` INTEGER NOT NULL, PRIMARY KEY(`messageId`))",
            "CREATE INDEX `index_messages_conversationId` ON `messages` (`conversationId`)",
            "CREATE TABLE `settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, `updatedAtEpochSeconds` INTEGER NOT NULL, PRIMARY KEY(`key`))",
        )
    }
}
