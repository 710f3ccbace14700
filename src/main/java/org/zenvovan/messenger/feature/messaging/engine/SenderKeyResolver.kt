package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.SmsgCryptoException
import org.zenvovan.messenger.core.crypto.SmsgKeyVault

/**
 * Maps a local address to the keystore alias — and therefore private key —
 * that controls it.
 */
@Singleton
class SenderKeyResolver @Inject constructor(
    private val vault: SmsgKeyVault,
) {

    /**
     * @throws org.zenvovan.messenger.core.crypto.SmsgCryptoException when no
     * enrolled key controls [address].
     */
    fun resolve(address: String): SenderIdentity {
        // A blank address fails with IllegalArgumentException rather than SmsgCryptoException.
        require(address.isNotBlank()) { "sender address must not be blank" }

        // An alias equal to the address is tried first, then every other alias.
        val aliases = vault.listAliases()
        val aliasMatch = aliases.firstOrNull { it == address }
        // An alias named after the address is accepted only if its public key hashes to that
        // address. Otherwise the full scan still runs.
        if (aliasMatch != null) {
            val publicKey = vault.publicKey(aliasMatch)
            if (publicKey != null && OmegaAddressCodec.matchesPublicKeyHash(address, publicKey)) {
                return SenderIdentity(alias = aliasMatch, publicKey = publicKey)
            }
        }

        // The alias already tried is skipped. The first match in listAliases order wins.
        for (alias in aliases) {
            if (alias != aliasMatch) {
                // An alias whose public key is absent cannot control the address.
                val publicKey = vault.publicKey(alias)
                if (publicKey != null && OmegaAddressCodec.matchesPublicKeyHash(address, publicKey)) {
                    return SenderIdentity(alias = alias, publicKey = publicKey)
                }
            }
        }

        // This is reached when the vault has no aliases or no public key hashes to the address.
        throw SmsgCryptoException("no local sender key matches address $address")
    }

    /**
     * Runs [block] with the private key controlling [address], via the vault.
     */
    fun <T> usePrivateKey(address: String, block: (ByteArray) -> T): T =
        usePrivateKey(resolve(address), block)

    /** Use when the identity is already resolved; skips the address lookup. */
    fun <T> usePrivateKey(identity: SenderIdentity, block: (ByteArray) -> T): T =
        vault.usePrivateKey(identity.alias, block)

    /** Holds the alias and public key only, never the private key. */
    data class SenderIdentity(
        val alias: String,
        val publicKey: ByteArray,
    )
}
