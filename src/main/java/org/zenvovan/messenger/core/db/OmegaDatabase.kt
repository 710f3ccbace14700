/*
 * Abstract Room database with one accessor per table group. Callers reach contacts, rooms,
 * transactions, messages, outbox and settings only through the DAOs returned here, on the single
 * instance that DatabaseModule provides.
 */
package org.zenvovan.messenger.core.db

import androidx.room.RoomDatabase
import org.zenvovan.messenger.core.db.dao.ContactsDao
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.dao.RoomsDao
import org.zenvovan.messenger.core.db.dao.SettingsDao
import org.zenvovan.messenger.core.db.dao.TransactionsDao

// Migrations are registered explicitly in DatabaseModule.provideOmegaDatabase().
abstract class OmegaDatabase : RoomDatabase() {
    abstract fun contactsDao(): ContactsDao
    abstract fun roomsDao(): RoomsDao
    abstract fun transactionsDao(): TransactionsDao
    abstract fun messagesDao(): MessagesDao
    abstract fun outboxDao(): OutboxDao
    abstract fun settingsDao(): SettingsDao
}
