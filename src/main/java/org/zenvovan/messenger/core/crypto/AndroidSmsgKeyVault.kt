/*
 * Stores secp256k1 key pairs by alias. Each private key is AES-GCM encrypted under an
 * AndroidKeyStore AES key, with the alias as associated data, and then saved beside its compressed
 * public key in an EncryptedSharedPreferences file that is protected by a second, library-managed
 * MasterKey. Both keys are first requested in StrongBox and are created without it only when the
 * failure mentions StrongBox. Every alias-taking entry point checks the alias first, and the
 * private-key arrays this class generates or unwraps are zeroed in finally blocks. Backups pass
 * through SmsgIdentityBackup, and their records are wiped in the same way.
 */
package org.zenvovan.messenger.core.crypto

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets

/**
 * Android implementation of [SmsgKeyVault] using Keystore + Jetpack Security Crypto (AEAD).
 *
 * Storage layout (all under [PREF_FILE]):
 *  - "priv::<alias>" -> Base64 of the wrapped private key `[ivLen:1byte][iv][ciphertext+tag]`
 *  - "pub::<alias>"  -> compressed public key 33 bytes, Base64-encoded
 */
@Singleton
class AndroidSmsgKeyVault @Inject constructor(
    @ApplicationContext context: Context,
) : SmsgKeyVault {

    /**
     * One generator serves both key-pair generation and backup encoding.
     */
    private val rng = SecureRandom()
    /**
     * Property initializers run in textual order before init, so masterKey and prefs are both
     * ready when init calls listAliases and generateKey; moving init above them would touch
     * uninitialized fields.
     */
    private val masterKey: SecretKey = loadOrCreateMasterKey()
    private val prefs: SharedPreferences = buildPrefs(context)

    init {
        // The identity: an empty vault gets one key at first construction, so a sender exists
        // before the first send. The alias is unique, so importing a backup never collides with it.
        if (listAliases().isEmpty()) generateKey("identity-" + java.util.UUID.randomUUID())
    }

    // ---- public API -------------------------------------------------------

    override fun generateKey(alias: String): ByteArray {
        // Existence is checked before generating because persist would silently overwrite an
        // existing alias.
        requireValidAlias(alias)
        if (aliasExists(alias)) throw SmsgCryptoException("key vault: alias already exists")
        val kp = Secp256k1.generateKeyPair(rng)
        try {
            persist(alias, kp.privateKey, kp.publicKeyCompressed)
            return kp.publicKeyCompressed.copyOf()
        } finally {
            // Runs whether persist succeeds or throws, so the raw private key never outlives this
            // call.
            kp.privateKey.fill(0)
        }
    }

    override fun publicKey(alias: String): ByteArray? {
        requireValidAlias(alias)
        // An absent alias is null, per the interface; a present but malformed entry still throws.
        val stored = prefs.getString(pubKey(alias), null) ?: return null
        // NO_WRAP matches the encoding used in persist.
        val raw = try {
            Base64.decode(stored, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            throw SmsgCryptoException("key vault: stored public key malformed", e)
        }
        // 33 bytes is a compressed point: one prefix byte plus the 32-byte x coordinate.
        if (raw.size != 33) throw SmsgCryptoException("key vault: stored public key malformed")
        // Validates the stored point encoding.
        Secp256k1.normalizePublicKey(raw)
        return raw
    }

    override fun removeKey(alias: String) {
        requireValidAlias(alias)
        // commit() writes synchronously and returns false on failure, and both entries go in one
        // edit; an unknown alias is not reported as missing here.
        prefs.edit().remove(privKey(alias)).remove(pubKey(alias)).commit()
            .let { committed ->
                if (!committed) throw SmsgCryptoException("key vault: failed to remove entry")
            }
    }

    /**
     * Aliases come only from priv:: entries, so a lone pub:: entry is never listed; init relies on
     * this when it checks for emptiness.
     */
    override fun listAliases(): List<String> = prefs.all.keys
        .asSequence()
        .filter { it.startsWith(PRIV_PREFIX) }
        .map { it.removePrefix(PRIV_PREFIX) }
        .sorted()
        .toList()

    /**
     * If any alias fails to unwrap or lacks a public key, the whole export throws and no blob is
     * produced.
     */
    override fun exportEncrypted(passphrase: CharArray): ByteArray {
        val aliases = listAliases()
        val records = ArrayList<SmsgIdentityBackup.Entry>(aliases.size)
        try {
            for (alias in aliases) {
                val priv = unwrapPrivateKey(alias)
                val pub = publicKey(alias) ?: throw SmsgCryptoException("key vault: alias not found")
                records += SmsgIdentityBackup.Entry(alias, priv, pub)
            }
            return SmsgIdentityBackup.encode(records, passphrase, rng)
        } finally {
            records.forEach { it.wipe() }
        }
    }

    override fun importEncrypted(blob: ByteArray, passphrase: CharArray) {
        val records = SmsgIdentityBackup.decode(blob, passphrase)
        try {
            // First pass: validate aliases + collisions + coherence so callers can't import a partial set.
            val uniqueAliases = HashSet<String>(records.size)
            for (r in records) {
                requireValidAlias(r.alias)
                if (!uniqueAliases.add(r.alias)) {
                    throw SmsgCryptoException("key vault: backup contains duplicate aliases")
                }
                // Collisions are checked against the stored vault during the first pass, so an
                // overlapping backup throws before the second pass writes anything.
                if (aliasExists(r.alias)) {
                    throw SmsgCryptoException("key vault: alias already exists")
                }
                // Verify that the stored public key matches the one derived from the private key.
                Secp256k1.requirePrivateKey(r.privateKey)
                val derived = Secp256k1.publicKeyCompressed(r.privateKey)
                val ok = derived.contentEquals(r.publicKey)
                // The derived key is zeroed before the possible throw so it doesn't linger.
                derived.fill(0)
                if (!ok) throw SmsgCryptoException("key vault: backup entry failed pubkey check")
            }
            // Second pass: persist atomically per-record (commit() inside persist).
            for (r in records) persist(r.alias, r.privateKey, r.publicKey)
        } finally {
            records.forEach { it.wipe() }
        }
    }

    /**
     * block gets the live buffer, which is zeroed right after it returns, so block must neither
     * keep nor return that array.
     */
    override fun <T> usePrivateKey(alias: String, block: (ByteArray) -> T): T {
        requireValidAlias(alias)
        val priv = unwrapPrivateKey(alias)
        try {
            return block(priv)
        } finally {
            priv.fill(0)
        }
    }

    // ---- internals ---------------------------------------------------------

    private fun persist(alias: String, privateKey: ByteArray, publicKey: ByteArray) {
        // The public key is checked first, so a malformed one aborts before anything is written.
        requireCompressedPublicKey(publicKey)
        // Binding the alias as AAD means a priv:: value copied under another alias fails
        // authentication on unwrap.
        val aad = alias.toByteArray(Charsets.UTF_8)
        val wrapped = wrap(privateKey, aad)
        // Both entries go in one synchronous commit, so the pair is written together.
        val ok = prefs.edit()
            .putString(privKey(alias), Base64.encodeToString(wrapped, Base64.NO_WRAP))
            .putString(pubKey(alias), Base64.encodeToString(publicKey, Base64.NO_WRAP))
            .commit()
        if (!ok) throw SmsgCryptoException("key vault: failed to persist entry")
    }

    private fun unwrapPrivateKey(alias: String): ByteArray {
        val stored = prefs.getString(privKey(alias), null)
            ?: throw SmsgCryptoException("key vault: alias not found")
        val blob = try {
            Base64.decode(stored, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            throw SmsgCryptoException("key vault: wrapped blob malformed", e)
        }
        val aad = alias.toByteArray(Charsets.UTF_8)
        return unwrap(blob, aad)
    }

    /**
     * Only the private entry counts, which matches listAliases.
     */
    private fun aliasExists(alias: String): Boolean = prefs.contains(privKey(alias))

    /**
     * Wrap: AES/GCM/NoPadding with the master key, AAD = alias bytes.
     * Output layout: [ivLen:1][iv:ivLen][ciphertext+tag:rest].
     */
    private fun wrap(plain: ByteArray, aad: ByteArray): ByteArray {
        // For a 12-byte IV and a 32-byte key, the ciphertext is 32 + 16 tag bytes, so the output
        // is 1 + 12 + 48 = 61 bytes.
        try {
            val cipher = Cipher.getInstance(AES_GCM_TRANSFORM)
            // No IV is passed because the key requires randomized encryption, so the cipher picks
            // a fresh one, read back from cipher.iv.
            cipher.init(Cipher.ENCRYPT_MODE, masterKey)
            cipher.updateAAD(aad)
            val ct = cipher.doFinal(plain)
            val iv = cipher.iv
            val out = ByteArray(1 + iv.size + ct.size)
            // The IV length fits in one byte; unwrap accepts only 12 to 16.
            out[0] = iv.size.toByte()
            System.arraycopy(iv, 0, out, 1, iv.size)
            System.arraycopy(ct, 0, out, 1 + iv.size, ct.size)
            return out
        } catch (e: GeneralSecurityException) {
            throw SmsgCryptoException("key vault: wrap failed: ${e.message}", e)
        }
    }

    private fun unwrap(blob: ByteArray, aad: ByteArray): ByteArray {
        if (blob.isEmpty()) throw SmsgCryptoException("key vault: wrapped blob empty")
        // Masking reads the byte as unsigned, so 0x80 becomes 128 rather than -128 and fails the
        // range check.
        val ivLen = blob[0].toInt() and 0xFF
        if (ivLen !in GCM_IV_MIN..GCM_IV_MAX) {
            throw SmsgCryptoException("key vault: wrapped blob bad iv length")
        }
        // The minimum is the length byte, the IV and the tag, with an empty ciphertext allowed;
        // for example, 1 + 12 + 16 = 29.
        if (blob.size < 1 + ivLen + GCM_TAG_BYTES) {
            throw SmsgCryptoException("key vault: wrapped blob truncated")
        }
        val iv = blob.copyOfRange(1, 1 + ivLen)
        val ct = blob.copyOfRange(1 + ivLen, blob.size)
        try {
            val cipher = Cipher.getInstance(AES_GCM_TRANSFORM)
            // The 128-bit tag length agrees with GCM_TAG_BYTES in the truncation check above.
            cipher.init(Cipher.DECRYPT_MODE, masterKey, GCMParameterSpec(GCM_TAG_BITS, iv))
            cipher.updateAAD(aad)
            // A wrong alias or altered bytes make doFinal throw a GeneralSecurityException, which
            // is rethrown as SmsgCryptoException.
            return cipher.doFinal(ct)
        } catch (e: GeneralSecurityException) {
            throw SmsgCryptoException("key vault: unwrap failed: ${e.message}", e)
        }
    }

    private fun loadOrCreateMasterKey(): SecretKey {
        // AndroidKeyStore must be loaded with null before entries can be read.
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        val existing = ks.getKey(MASTER_ALIAS, null)
        if (existing is SecretKey) return existing
        try {
            return generateMasterKey(useStrongBox = true)
        } catch (failure: Exception) {
            // Any failure not linked to StrongBox is rethrown; only StrongBox-related ones fall
            // through to a plain key.
            if (!shouldRetryWithoutStrongBox(failure)) throw failure
        }
        return generateMasterKey(useStrongBox = false)
    }

    private fun generateMasterKey(useStrongBox: Boolean): SecretKey {
        val builder = KeyGenParameterSpec.Builder(
            MASTER_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(KEY_SIZE_BITS)
            .setRandomizedEncryptionRequired(true)
        if (useStrongBox) builder.setIsStrongBoxBacked(true)
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        gen.init(builder.build())
        return gen.generateKey()
    }

    private fun buildPrefs(context: Context): SharedPreferences = run {
        val masterKey = buildPrefsMasterKey(context)
        EncryptedSharedPreferences.create(
            context,
            PREF_FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private fun privKey(alias: String) = PRIV_PREFIX + alias
    private fun pubKey(alias: String) = PUB_PREFIX + alias

    private fun requireCompressedPublicKey(publicKey: ByteArray) {
        if (publicKey.size != 33) throw SmsgCryptoException("key vault: stored public key malformed")
        Secp256k1.normalizePublicKey(publicKey)
    }

    /**
     * This key protects the preferences file itself and is a different keystore key from
     * masterKey.
     */
    private fun buildPrefsMasterKey(context: Context): MasterKey {
        val builder = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        return try {
            builder.setRequestStrongBoxBacked(true).build()
        } catch (failure: Exception) {
            if (!shouldRetryWithoutStrongBox(failure)) throw failure
            // A fresh builder is used because the first one still carries the StrongBox request.
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
        }
    }

    /**
     * Walks the cause chain, so a wrapped StrongBoxUnavailableException, or any message containing
     * "strongbox" in any case, counts.
     */
    private fun shouldRetryWithoutStrongBox(failure: Throwable): Boolean {
        if (failure is StrongBoxUnavailableException) return true
        if (failure.message?.contains("StrongBox", ignoreCase = true) == true) return true
        return failure.cause?.let { shouldRetryWithoutStrongBox(it) } == true
    }

    /**
     * Generated identity aliases are 9 + 36 = 45 characters, within the 64 limit, and the pattern
     * excludes ':' so an alias cannot contain the prefix separator.
     */
    private fun requireValidAlias(alias: String) {
        if (alias.isEmpty() || alias.length > MAX_ALIAS_LEN) {
            throw SmsgCryptoException("key vault: alias length out of bounds")
        }
        if (!ALIAS_PATTERN.matches(alias)) {
            throw SmsgCryptoException("key vault: alias must match [A-Za-z0-9._-]+")
        }
    }

    private companion object {
        const val PREF_FILE = "omega_smsg_keyvault"
        const val PRIV_PREFIX = "priv::"
        const val PUB_PREFIX = "pub::"
        const val MASTER_ALIAS = "omega_smsg_vault_master_v1"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val KEY_SIZE_BITS = 256
        const val AES_GCM_TRANSFORM = "AES/GCM/NoPadding"
        const val GCM_TAG_BITS = 128
        /**
         * This must stay equal to GCM_TAG_BITS / 8.
         */
        const val GCM_TAG_BYTES = 16
        const val GCM_IV_MIN = 12
        const val GCM_IV_MAX = 16
        const val MAX_ALIAS_LEN = 64
        val ALIAS_PATTERN = Regex("^[A-Za-z0-9._-]+$")
    }
}
