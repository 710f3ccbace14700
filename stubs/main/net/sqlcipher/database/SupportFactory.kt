/*
 * STAND-IN for SQLCipher's Android-only library (net.sqlcipher:android-database-sqlcipher).
 * Its native libraries load only on Android devices, not on this JVM host, so this plain
 * SupportFactory opens the database through androidx.sqlite's framework helper, which
 * Robolectric's SQLite serves. It does NOT encrypt: the passphrase is accepted so that
 * DatabaseModule's call stays as written, and is never applied to the database file.
 */
package net.sqlcipher.database

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * Same constructor as SQLCipher's SupportFactory(byte[]). Every helper it creates is the
 * framework (unencrypted) SQLite open helper; the stand-in keeps no copy of the passphrase.
 */
@Suppress("UNUSED_PARAMETER")
class SupportFactory(passphrase: ByteArray) : SupportSQLiteOpenHelper.Factory {
    private val delegate = FrameworkSQLiteOpenHelperFactory()

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        delegate.create(configuration)
}
