/*
 * Defines the schema upgrades from version 1 to 5. Each step is a Room Migration whose migrate
 * runs raw SQL on the open database. Room applies them in sequence, so a version-2 database runs
 * 2→3, then 3→4, then 4→5. Each step relies on the tables and indexes left by the step before it.
 */
package org.zenvovan.messenger.core.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// Explicit Room migration history for the Omega Messenger database.

/** v1 → v2: adds the outbound queue (`outbox`). */
internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this succeed even when an outbox table is already there. Only
        // recipientAddress, roomTopic and lastAttemptEpochSeconds may hold NULL.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `outbox` (" +
                "`id` TEXT NOT NULL, " +
                "`recipientAddress` TEXT, " +
                "`roomTopic` TEXT, " +
                "`body` TEXT NOT NULL, " +
                "`transport` TEXT NOT NULL, " +
                "`status` TEXT NOT NULL, " +
                "`retryCount` INTEGER NOT NULL, " +
                "`createdAtEpochSeconds` INTEGER NOT NULL, " +
                "`lastAttemptEpochSeconds` INTEGER, " +
                "PRIMARY KEY(`id`))",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_status` ON `outbox` (`status`)")
    }
}

/** v2 → v3: adds indexes on contacts, messages, outbox and rooms, and rebuilds `rooms` with a non-null `lastMessageAtEpochSeconds`. */
internal val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_label_address` ON `contacts` (`label`, `address`)")
        // The single-column index is dropped before the composite one is built. Lookups on
        // conversationId alone can still use the composite index's leading column.
        db.execSQL("DROP INDEX IF EXISTS `index_messages_conversationId`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_conversationId_createdAtEpochSeconds` ON `messages` (`conversationId`, `createdAtEpochSeconds`)")
        db.execSQL("DROP INDEX IF EXISTS `index_outbox_status`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_status_createdAtEpochSeconds` ON `outbox` (`status`, `createdAtEpochSeconds`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_createdAtEpochSeconds` ON `outbox` (`createdAtEpochSeconds`)")
        // SQLite cannot make an existing column NOT NULL in place, so rooms is rebuilt in four
        // steps: create a new table, copy the rows, drop the old table, rename the new one.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `rooms_new` (" +
                "`txid` TEXT NOT NULL, `name` TEXT NOT NULL, `topic` TEXT NOT NULL, " +
                "`flags` INTEGER NOT NULL, `retentionDays` INTEGER NOT NULL, " +
                "`joined` INTEGER NOT NULL, `lastMessageAtEpochSeconds` INTEGER NOT NULL DEFAULT 0, " +
                "`isExpired` INTEGER NOT NULL, PRIMARY KEY(`txid`))",
        )
        // COALESCE turns a NULL lastMessageAtEpochSeconds into 0, so that row copies over instead
        // of failing the new NOT NULL constraint.
        db.execSQL(
            "INSERT INTO `rooms_new` (`txid`, `name`, `topic`, `flags`, `retentionDays`, `joined`, `lastMessageAtEpochSeconds`, `isExpired`) " +
                "SELECT `txid`, `name`, `topic`, `flags`, `retentionDays`, `joined`, COALESCE(`lastMessageAtEpochSeconds`, 0), `isExpired` FROM `rooms`",
        )
        // Dropping rooms also drops its indexes, so the index on lastMessageAtEpochSeconds is
        // created again only after the rename.
        db.execSQL("DROP TABLE `rooms`")
        db.execSQL("ALTER TABLE `rooms_new` RENAME TO `rooms`")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_rooms_lastMessageAtEpochSeconds` ON `rooms` (`lastMessageAtEpochSeconds`)")
    }
}

/** v3 → v4: adds message identity/dedupe columns and outbox sender sequence. */
internal val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `messages` ADD COLUMN `clientMessageId` TEXT")
        db.execSQL("ALTER TABLE `messages` ADD COLUMN `senderSequence` INTEGER")
        db.execSQL("ALTER TABLE `messages` ADD COLUMN `dedupeKey` TEXT")
        // Rows that existed before this step get NULL in dedupeKey, and a SQLite unique index
        // accepts any number of NULLs, so it builds without conflict. Two equal non-null keys are
        // rejected.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_dedupeKey` ON `messages` (`dedupeKey`)")
        // SQLite requires a default when adding a NOT NULL column, so existing outbox rows start
        // with senderSequence 0.
        db.execSQL("ALTER TABLE `outbox` ADD COLUMN `senderSequence` INTEGER NOT NULL DEFAULT 0")
    }
}

/** v4 → v5: adds optional received and expiry timestamps and outbox sender address. */
internal val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // All three new columns are nullable, so existing rows simply read NULL.
        db.execSQL("ALTER TABLE `messages` ADD COLUMN `receivedAtEpochSeconds` INTEGER")
        db.execSQL("ALTER TABLE `messages` ADD COLUMN `expiresAtEpochSeconds` INTEGER")
        db.execSQL("ALTER TABLE `outbox` ADD COLUMN `senderAddress` TEXT")
    }
}
