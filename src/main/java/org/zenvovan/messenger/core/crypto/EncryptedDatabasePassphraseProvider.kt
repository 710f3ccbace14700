package org.zenvovan.messenger.core.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The SQLCipher database passphrase: 32 random bytes drawn on first use and kept in
 * [EncryptedSharedPreferences] under an AES256_GCM [MasterKey], in a file of its own.
 * Every call returns a fresh copy, since SQLCipher's SupportFactory zeroes the array it is given.
 */
@Singleton
class EncryptedDatabasePassphraseProvider @Inject constructor(
    @ApplicationContext context: Context,
) : DatabasePassphraseProvider {

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        PREF_FILE,
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    @Synchronized
    override fun passphrase(): ByteArray {
        prefs.getString(KEY_PASSPHRASE, null)?.let { return Base64.decode(it, Base64.NO_WRAP) }
        val fresh = ByteArray(PASSPHRASE_BYTES).also(SecureRandom()::nextBytes)
        // commit() so a lost write fails here instead of leaving a database keyed by a
        // passphrase that was never stored.
        val ok = prefs.edit().putString(KEY_PASSPHRASE, Base64.encodeToString(fresh, Base64.NO_WRAP)).commit()
        if (!ok) {
            fresh.fill(0)
            throw SmsgCryptoException("database passphrase: failed to persist")
        }
        return fresh
    }

    private companion object {
        const val PREF_FILE = "omega_db_passphrase"
        const val KEY_PASSPHRASE = "db_passphrase"
        const val PASSPHRASE_BYTES = 32
    }
}
