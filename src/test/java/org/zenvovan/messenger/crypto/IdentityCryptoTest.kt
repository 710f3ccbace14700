package org.zenvovan.messenger.crypto

import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.crypto.AndroidSmsgKeyVault
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.Secp256k1
import org.zenvovan.messenger.core.crypto.SmsgCipherImpl
import org.zenvovan.messenger.core.crypto.SmsgCryptoException
import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives
import org.zenvovan.messenger.core.crypto.SmsgKeyVault
import org.zenvovan.messenger.feature.messaging.engine.AppMessagePayload
import org.zenvovan.messenger.feature.messaging.engine.AppMessagePayload.InvalidPayloadException
import org.zenvovan.messenger.feature.messaging.engine.HexCodec
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.ui.dm.KeyVaultDmSenderAddressResolver

@RunWith(StandInRunner::class)
class IdentityCryptoTest {

    /** Built as the app's component builds it: over the app context, so over the app's own store. */
    private val vault: SmsgKeyVault = AndroidSmsgKeyVault(app)

    private fun newKey(): Pair<String, ByteArray> {
        val alias = "test-" + UUID.randomUUID()
        return alias to vault.generateKey(alias)
    }

    private fun addressOf(pub: ByteArray) = OmegaAddressCodec.encode(0x00, SmsgCryptoPrimitives.hash160(pub))

    @Test
    fun vaultKeyGivesAnAddressThatOnlyItsKeyMatches() {
        // The start gave the empty vault one identity, and the DM sender is its address.
        val identity = vault.listAliases().single()
        val sender = KeyVaultDmSenderAddressResolver(vault).resolveSenderAddress()!!
        assertTrue(OmegaAddressCodec.matchesPublicKeyHash(sender, vault.publicKey(identity)!!))

        val (alias, pub) = newKey()
        val (_, otherPub) = newKey()
        assertArrayEquals(pub, vault.publicKey(alias))
        val address = addressOf(pub)
        assertTrue(OmegaAddressCodec.matchesPublicKeyHash(address, pub))
        assertFalse(OmegaAddressCodec.matchesPublicKeyHash(address, otherPub))
        assertFalse(OmegaAddressCodec.matchesPublicKeyHash(sender, pub))
    }

    @Test
    fun messageEncryptedToAVaultKeyDecryptsOnlyWithThatKey() {
        val (alias, pub) = newKey()
        val (other, _) = newKey()
        val cipher = SmsgCipherImpl()
        val text = "sealed for $alias".toByteArray()
        // The envelope travels as hex on the gateway wire.
        val wireHex = HexCodec.encode(cipher.encrypt(plaintext = text, recipientPubKey = pub))
        val envelope = HexCodec.decode(wireHex.uppercase())

        assertArrayEquals(text, vault.usePrivateKey(alias) { cipher.decrypt(envelope, it) })
        assertThrows(SmsgCryptoException::class.java) {
            vault.usePrivateKey(other) { cipher.decrypt(envelope, it) }
        }
    }

    @Test
    fun signedPayloadVerifiesAndAnyChangedByteIsRejected() {
        val (alias, pub) = newKey()
        val sender = addressOf(pub)
        val payload = AppMessagePayload("m-" + UUID.randomUUID(), 1_700_000_000L, 7L, sender, pub, "signed héllo")
        val wire = vault.usePrivateKey(alias) { payload.sign(it).encode() }

        val back = AppMessagePayload.decodeAndVerify(wire)
        assertEquals(payload.body, back.body)
        assertArrayEquals(pub, back.pubkey)
        // The received copy meets the sender's own row under one dedupe key.
        assertEquals(AppMessagePayload.dedupeKey(sender, payload.msgid, 1_700_000_000L, 7L), back.dedupeKey())

        for (i in wire.indices) {
            val changed = wire.copyOf().also { it[i] = (it[i].toInt() xor 0x01).toByte() }
            assertThrows("byte $i changed", InvalidPayloadException::class.java) {
                AppMessagePayload.decodeAndVerify(changed)
            }
        }
        // Signed by the key, but claiming another key's address as sender.
        val (_, otherPub) = newKey()
        val claimed = AppMessagePayload(payload.msgid, payload.ts, payload.seq, addressOf(otherPub), pub, payload.body)
        val claimedWire = vault.usePrivateKey(alias) { claimed.sign(it).encode() }
        assertThrows(InvalidPayloadException::class.java) { AppMessagePayload.decodeAndVerify(claimedWire) }
    }

    @Test
    fun backupRestoresTheSameKeysWithItsPassphraseOnly() {
        val (alias, pub) = newKey()
        val aliases = vault.listAliases()
        val blob = vault.exportEncrypted("correct horse".toCharArray())
        aliases.forEach(vault::removeKey)
        assertNull(vault.publicKey(alias))

        assertThrows(SmsgCryptoException::class.java) {
            vault.importEncrypted(blob, "wrong horse".toCharArray())
        }
        assertTrue(vault.listAliases().isEmpty())

        vault.importEncrypted(blob, "correct horse".toCharArray())
        assertEquals(aliases, vault.listAliases())
        assertArrayEquals(pub, vault.publicKey(alias))
        assertArrayEquals(pub, vault.usePrivateKey(alias) { Secp256k1.publicKeyCompressed(it) })
    }

    @Test
    fun malformedAddressAndHexAreRefused() {
        val address = addressOf(newKey().second)
        val last = address.last()
        val badChecksum = address.dropLast(1) + (if (last == 'z') 'y' else 'z')
        assertThrows(IllegalArgumentException::class.java) { OmegaAddressCodec.decode(badChecksum) }
        assertThrows(IllegalArgumentException::class.java) { OmegaAddressCodec.decode(address.replaceRange(1, 2, "0")) }
        assertThrows(IllegalArgumentException::class.java) { HexCodec.decode("0g") }
        assertThrows(IllegalArgumentException::class.java) { HexCodec.decode("abc") }
    }
}
