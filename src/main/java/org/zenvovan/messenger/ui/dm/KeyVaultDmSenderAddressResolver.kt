package org.zenvovan.messenger.ui.dm

import javax.inject.Inject
import javax.inject.Singleton

import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives
import org.zenvovan.messenger.core.crypto.SmsgKeyVault

/**
 * Derives the default Ω sender address from the first vault alias with a readable public key.
 *
 * Prefers an alias that is already the Ω address matching its pubkey; otherwise encodes the
 * pubkey's hash160 with address version 0x00.
 *
 * Delegates Ω alias/pubkey matching to [OmegaAddressCodec.matchesPublicKeyHash].
 */
@Singleton
class KeyVaultDmSenderAddressResolver @Inject constructor(
    private val keyVault: SmsgKeyVault,
) : DmSenderAddressResolver {
    override fun resolveSenderAddress(): String? {
        // The first alias that yields an address wins, so vault order picks the sender. An empty
        // vault gives null.
        for (alias in keyVault.listAliases()) {
            val address = addressForAlias(alias) ?: continue
            return address
        }
        return null
    }

    private fun addressForAlias(alias: String): String? {
        // A failed or null key lookup skips this alias instead of ending resolution.
        val pubKey = runCatching { keyVault.publicKey(alias) }.getOrNull() ?: return null
        if (OmegaAddressCodec.matchesPublicKeyHash(alias, pubKey)) {
            return alias
        }
        // An encoding failure also skips this alias rather than propagating.
        return runCatching {
            OmegaAddressCodec.encode(DEFAULT_OMEGA_ADDRESS_VERSION, SmsgCryptoPrimitives.hash160(pubKey))
        }.getOrNull()
    }

    private companion object {
        const val DEFAULT_OMEGA_ADDRESS_VERSION = 0x00
    }
}
