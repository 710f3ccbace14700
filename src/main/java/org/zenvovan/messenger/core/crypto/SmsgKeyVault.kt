package org.zenvovan.messenger.core.crypto

import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

/**
 * SMSG v2 identity vault contract.
 *
 * Implementations MUST:
 * - Store private key material encrypted at rest.
 * - Never return raw private key bytes outside of `usePrivateKey(...)`.
 * - Zero intermediate plaintext key buffers as soon as the lambda returns.
 * - Allow generating, listing, removing, exporting and re-importing keys
 *   keyed by alias.
 */
interface SmsgKeyVault {
    /** Generate (or replace) an identity for [alias]. Returns the compressed public key. */
    fun generateKey(alias: String): ByteArray

    /** Returns the compressed public key for [alias], or null if absent. */
    fun publicKey(alias: String): ByteArray?

    /**
     * Decrypt the stored private key for [alias], invoke [block], then wipe.
     * Returns the lambda's result.
     */
    fun <T> usePrivateKey(
        alias: String,
        block: (ByteArray) -> T,
    ): T

    /** All aliases known to the vault. */
    fun listAliases(): List<String>

    /** Remove a key and its public form. */
    fun removeKey(alias: String)

    /**
     * Export every key in the vault as an AES-256-GCM-encrypted blob keyed by
     * a passphrase-derived 256-bit key. The format is documented in
     * [SmsgIdentityBackup].
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun exportEncrypted(passphrase: CharArray): ByteArray

    /** Re-import an encrypted blob. Aliases collide → existing entries are overwritten. */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun importEncrypted(
        blob: ByteArray,
        passphrase: CharArray,
    )
}
