package org.zenvovan.messenger.core.network.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * [GatewayAuthTokenStore] backed by [EncryptedSharedPreferences]. The gateway
 * session token and its device binding are stored in a file sealed with an
 * AES-256-GCM master key.
 *
 * A live [StateFlow] mirrors the persisted value. Writes go through `commit` and
 * are synchronous, so by the time [save]/[clear] returns the on-disk state and
 * the flow agree.
 */
@Singleton
class EncryptedGatewayAuthTokenStore @Inject constructor(
    @ApplicationContext context: Context,
) : GatewayAuthTokenStore {

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        PREF_FILE,
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * Seeded synchronously at construction, so collectors see the persisted token without calling
     * load first; any invalid stored field seeds null.
     */
    private val _current = MutableStateFlow(read())

    override val current: StateFlow<GatewaySessionToken?>
        get() = _current

    override suspend fun save(token: GatewaySessionToken) {
        // Same lifetime rule read() enforces; a token failing it would read back as null after a
        // restart.
        require(token.expiresAt > token.issuedAt) { "token store: invalid lifetime" }
        val ok = prefs.edit()
            .putString(KEY_TOKEN, token.token)
            .putLong(KEY_EXPIRES_AT, token.expiresAt)
            .putString(KEY_TOKEN_TYPE, token.tokenType)
            .putLong(KEY_ISSUED_AT, token.issuedAt)
            .putString(KEY_DEVICE_PUBKEY, token.devicePubkey)
            .commit()
        // The flow changes only after commit succeeds, so a failed write never leaves current
        // ahead of disk.
        if (!ok) {
            throw GatewayAuthException(GatewayAuthException.Reason.Storage, "token store: persist failed")
        }
        _current.value = token
    }

    override suspend fun load(): GatewaySessionToken? {
        // The cached value wins; prefs are re-read only while the flow holds null.
        _current.value?.let { return it }
        return read().also { _current.value = it }
    }

    override suspend fun clear() {
        // All five keys go in one commit, so no partial record is left behind.
        val ok = prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_EXPIRES_AT)
            .remove(KEY_TOKEN_TYPE)
            .remove(KEY_ISSUED_AT)
            .remove(KEY_DEVICE_PUBKEY)
            .commit()
        if (!ok) {
            throw GatewayAuthException(GatewayAuthException.Reason.Storage, "token store: clear failed")
        }
        _current.value = null
    }

    /**
     * Reads the raw fields and rebuilds a token. Returns `null` when a field is
     * missing, the lifetime is invalid, or the token fails validation.
     */
    private fun read(): GatewaySessionToken? {
        val token = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() } ?: return null
        val expiresAt = prefs.getLong(KEY_EXPIRES_AT, -1L)
        val issuedAt = prefs.getLong(KEY_ISSUED_AT, -1L)
        // A -1 default marks a missing long; zero or negative timestamps, or expiresAt not after
        // issuedAt, count as no token.
        if (expiresAt <= 0L || issuedAt <= 0L || expiresAt <= issuedAt) return null
        // A missing or blank token type falls back to "Bearer".
        val type = prefs.getString(KEY_TOKEN_TYPE, "Bearer")?.takeIf { it.isNotBlank() } ?: "Bearer"
        val devicePubkey = prefs.getString(KEY_DEVICE_PUBKEY, null) ?: return null
        // An IllegalArgumentException from GatewaySessionToken turns a corrupt record into null
        // instead of propagating.
        return try {
            GatewaySessionToken(token, expiresAt, type, issuedAt, devicePubkey)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private companion object {
        const val PREF_FILE = "omega_gateway_auth"
        const val KEY_TOKEN = "token"
        const val KEY_EXPIRES_AT = "expires_at"
        const val KEY_TOKEN_TYPE = "token_type"
        const val KEY_ISSUED_AT = "issued_at"
        const val KEY_DEVICE_PUBKEY = "device_pubkey"
    }
}
