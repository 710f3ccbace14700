package org.zenvovan.messenger.core.db

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import org.zenvovan.messenger.core.crypto.DatabasePassphraseProvider

/**
 * Wires the SQLCipher-encrypted Room database.
 *
 * The SQLCipher native lib is loaded and the passphrase is fetched from
 * [DatabasePassphraseProvider] at provider time.
 */
@Module
object DatabaseModule {

    /**
     * The passphrase is read once; the singleton keeps this keyed database for the process
     * lifetime.
     */
    @Provides
    @Singleton
    fun provideOmegaDatabase(
        @ApplicationContext context: Context,
        passphraseProvider: DatabasePassphraseProvider,
    ): OmegaDatabase {
        // Mandatory: load SQLCipher's native libs before any SQLite is touched.
        SQLiteDatabase.loadLibs(context)
        // SupportFactory makes every Room connection open through SQLCipher with this passphrase.
        val factory = SupportFactory(passphraseProvider.passphrase())
        // The migrations must form an unbroken chain from 1 to 5; Room fails to open if no
        // migration path exists.
        return Room.databaseBuilder(context, OmegaDatabase::class.java, "omega.db")
            .openHelperFactory(factory)
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
            )
            .build()
    }
}
