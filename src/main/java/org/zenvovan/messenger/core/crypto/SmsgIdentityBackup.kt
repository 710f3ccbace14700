/*
 * Serializes a list of alias/key identities into a compact binary payload, encrypts it with
 * AES-256-GCM under a key stretched from a passphrase by PBKDF2-HMAC-SHA512, and reverses the
 * process on import. encode validates and serializes the entries, derives a key from a fresh
 * random salt, builds the 49-byte header and encrypts with that header as AAD. decode checks the
 * size, magic, version, KDF id and iteration range, then re-derives the key and decrypts using the
 * same header bytes. Derived keys and plaintext buffers are zero-filled in finally blocks, and
 * every rejection surfaces as SmsgCryptoException.
 */
package org.zenvovan.messenger.core.crypto

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Regex

/**
 * Encrypted backup format for a wallet of SMSG secp256k1 identities.
 *
 * Wire layout (ENCRYPTED blob):
 *   offset 0..14 : magic "OMGA_SMSG_VAULT"   (15 bytes ASCII)
 *   offset 15    : version (uint8, currently 1)
 *   offset 16    : kdf id (uint8, currently 1 = PBKDF2-HMAC-SHA512)
 *   offset 17..20: PBKDF2 iterations (big-endian uint32)
 *   offset 21..36: salt (16 bytes)
 *   offset 37..48: AES-GCM IV (12 bytes)
 *   offset 49..end : GCM ciphertext + 16-byte auth tag (Java's AES/GCM
 *                   output is `ciphertext || tag` so we pass it unchanged).
 *
 * Plaintext payload (before PBKDF2 + AES-GCM):
 *   uint16 BE entryCount
 *   repeat entryCount times:
 *     uint16 BE aliasLen
 *     byte[aliasLen] aliasUtf8
 *     byte[32]       privateKey
 *     uint8          publicLen (should be 33)
 *     byte[publicLen] publicKey (compressed secp256k1)
 *
 * The whole header (magic, version, KDF id, iterations, salt and IV) is
 * passed as GCM AAD when encrypting.
 */
object SmsgIdentityBackup {
    /**
     * One identity as carried in the backup; the constructor does no checks, so lengths and alias
     * format are validated only by serializeEntries on export and parseEntries on import.
     */
    class Entry(
        val alias: String,
        val privateKey: ByteArray,
        val publicKey: ByteArray,
    ) {
        /**
         * Zero-fills the private key array in place, so any other holder of the same array also
         * sees zeros; the alias and public key are left unchanged.
         */
        fun wipe() {
            privateKey.fill(0)
        }
    }

    private val MAGIC = "OMGA_SMSG_VAULT".toByteArray(Charsets.US_ASCII)
    private const val VERSION: Byte = 1
    private const val KDF_PBKDF2_HMAC_SHA512: Byte = 1
    /**
     * Iteration count written into every new backup; it lies inside the
     * MIN_ITERATIONS..MAX_ITERATIONS range that decode accepts.
     */
    private const val DEFAULT_ITERATIONS = 210_000
    private const val MIN_ITERATIONS = 100_000
    private const val MAX_ITERATIONS = 10_000_000
    private const val SALT_LEN = 16
    private const val IV_LEN = 12
    private const val KEY_LEN_BITS = 256
    private const val GCM_TAG_BITS = 128
    /**
     * Byte form of GCM_TAG_BITS (128 / 8); decode uses it as the smallest ciphertext length it
     * will accept after the header.
     */
    private const val GCM_TAG_BYTES = 16

    private const val PRIV_LEN = 32
    private const val PUB_LEN = 33
    /**
     * Applies to the UTF-8 byte length; since ALIAS_PATTERN admits only ASCII, bytes and
     * characters count the same for any alias that passes.
     */
    private const val MAX_ALIAS_LEN = 64
    /**
     * Well below 65535, so the entry count always fits the uint16 field.
     */
    private const val MAX_ENTRIES = 1024
    private const val MAX_BLOB_BYTES = 4 * 1024 * 1024 // 4 MiB blob cap

    /**
     * Whole-string match over ASCII letters, digits, dot, underscore and hyphen; the + also rules
     * out an empty alias.
     */
    private val ALIAS_PATTERN = Regex("^[A-Za-z0-9._-]+$")

    /**
     * Produces header || ciphertext || tag. Example: one entry with the alias "main" serializes to
     * 2 + (2 + 4 + 32 + 1 + 33) = 74 bytes, GCM adds 16, and the 49-byte header brings the blob to
     * 139 bytes.
     */
    fun encode(
        entries: List<Entry>,
        passphrase: CharArray,
        rng: SecureRandom,
    ): ByteArray {
        if (entries.size > MAX_ENTRIES) {
            throw SmsgCryptoException("backup: too many entries (${entries.size})")
        }
        // A fresh salt and IV per call mean two exports of the same entries under the same
        // passphrase use different keys and give different ciphertexts.
        val salt = ByteArray(SALT_LEN)
        rng.nextBytes(salt)
        val iv = ByteArray(IV_LEN)
        rng.nextBytes(iv)
        val plaintext = serializeEntries(entries)
        val iterations = DEFAULT_ITERATIONS
        val derivedKey = deriveKey(passphrase, salt, iterations)
        try {
            val header = buildHeader(salt, iv, iterations)
            val ciphertext = aesGcmEncrypt(plaintext, derivedKey, iv, aad = header)
            // The header is prepended unchanged, so decode can slice off exactly the bytes that
            // were authenticated as AAD.
            return header + ciphertext
        } finally {
            // Runs whether encryption succeeds or throws, so neither the derived key nor the
            // serialized private keys remain in these arrays.
            derivedKey.fill(0)
            plaintext.fill(0)
        }
    }

    fun decode(
        blob: ByteArray,
        passphrase: CharArray,
    ): List<Entry> {
        if (blob.size > MAX_BLOB_BYTES) throw SmsgCryptoException("backup: blob too large")
        // 15 + 1 + 1 + 4 + 16 + 12 = 49 bytes, the same sum buildHeader allocates; if the two
        // differed, the AAD would not match and every decrypt would fail.
        val headerLen = MAGIC.size + 1 + 1 + 4 + SALT_LEN + IV_LEN
        // Anything shorter than 49 + 16 = 65 bytes cannot hold both a header and a GCM tag.
        if (blob.size < headerLen + GCM_TAG_BYTES) {
            throw SmsgCryptoException("backup: truncated")
        }
        val header = ByteArray(headerLen)
        val buf = ByteBuffer.wrap(blob).order(ByteOrder.BIG_ENDIAN)
        // Copies the first 49 bytes and leaves buf positioned at the start of the ciphertext.
        buf.get(header)
        // Header fields are parsed from the copied header bytes.
        val hbuf = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN)
        val magicRead = ByteArray(MAGIC.size)
        hbuf.get(magicRead)
        if (!magicRead.contentEquals(MAGIC)) {
            throw SmsgCryptoException("backup: bad magic")
        }
        val version = hbuf.get()
        if (version != VERSION) {
            throw SmsgCryptoException("backup: unsupported version $version")
        }
        val kdf = hbuf.get()
        if (kdf != KDF_PBKDF2_HMAC_SHA512) {
            throw SmsgCryptoException("backup: unsupported KDF $kdf")
        }
        // Read as a signed int, so a stored value with its top bit set comes out negative and
        // fails the range check below.
        val iterations = hbuf.int
        // Bounding the count before calling PBKDF2 limits how much key-derivation work a header
        // can request.
        if (iterations !in MIN_ITERATIONS..MAX_ITERATIONS) {
            throw SmsgCryptoException("backup: iterations out of range ($iterations)")
        }
        val salt = ByteArray(SALT_LEN)
        hbuf.get(salt)
        val iv = ByteArray(IV_LEN)
        hbuf.get(iv)
        val ciphertext = ByteArray(buf.remaining())
        buf.get(ciphertext)

        val derivedKey = deriveKey(passphrase, salt, iterations)
        val plaintext =
            try {
                decryptCiphertext(ciphertext, derivedKey, iv, header)
            } finally {
                // The key is cleared as soon as decryption ends, whether it succeeded or failed,
                // before parsing starts.
                derivedKey.fill(0)
            }
        try {
            return parseEntries(plaintext)
        } finally {
            // Each returned entry holds its own private key array copied out of plaintext, so
            // zeroing plaintext here leaves those entries intact.
            plaintext.fill(0)
        }
    }

    /**
     * Field order and widths here define the header and must match the reads in decode; putInt
     * writes the iteration count big-endian.
     */
    private fun buildHeader(
        salt: ByteArray,
        iv: ByteArray,
        iterations: Int,
    ): ByteArray {
        val out = ByteArray(MAGIC.size + 1 + 1 + 4 + SALT_LEN + IV_LEN)
        val buf = ByteBuffer.wrap(out).order(ByteOrder.BIG_ENDIAN)
        buf.put(MAGIC)
        buf.put(VERSION)
        buf.put(KDF_PBKDF2_HMAC_SHA512)
        buf.putInt(iterations)
        buf.put(salt)
        buf.put(iv)
        return out
    }

    /**
     * Validates every entry in a first pass, then sizes the output exactly and writes it in a
     * second pass.
     */
    private fun serializeEntries(entries: List<Entry>): ByteArray {
        // Reject duplicate aliases at serialize time so backups are unambiguous
        // on import. The importer also enforces this; both must agree for the
        // round-trip to succeed.
        val seen = HashSet<String>(entries.size)
        val encodedAliases = ArrayList<ByteArray>(entries.size)
        for (entry in entries) {
            if (!seen.add(entry.alias)) {
                throw SmsgCryptoException("backup: duplicate alias")
            }
            val aliasBytes = entry.alias.toByteArray(Charsets.UTF_8)
            if (aliasBytes.isEmpty() || aliasBytes.size > MAX_ALIAS_LEN) {
                throw SmsgCryptoException("backup: alias length out of bounds")
            }
            if (!ALIAS_PATTERN.matches(entry.alias)) {
                throw SmsgCryptoException("backup: alias format invalid")
            }
            if (entry.privateKey.size != PRIV_LEN) {
                throw SmsgCryptoException("backup: private key length mismatch")
            }
            if (entry.publicKey.size != PUB_LEN) {
                throw SmsgCryptoException("backup: public key length mismatch")
            }
            encodedAliases.add(aliasBytes)
        }
        // Per entry: a 2-byte length, the alias bytes, a 32-byte private key, a 1-byte public
        // length and a 33-byte public key; a 10-byte alias contributes 78 bytes.
        var total = 2 // entryCount uint16
        encodedAliases.forEach { b ->
            total += 2 + b.size + PRIV_LEN + 1 + PUB_LEN
        }
        val out = ByteArray(total)
        val buf = ByteBuffer.wrap(out).order(ByteOrder.BIG_ENDIAN)
        buf.putShort(entries.size.toShort())
        entries.forEachIndexed { idx, entry ->
            val aliasBytes = encodedAliases[idx]
            buf.putShort(aliasBytes.size.toShort())
            buf.put(aliasBytes)
            buf.put(entry.privateKey)
            buf.put(PUB_LEN.toByte())
            buf.put(entry.publicKey)
        }
        return out
    }

    private fun parseEntries(plaintext: ByteArray): List<Entry> {
        val buf = ByteBuffer.wrap(plaintext).order(ByteOrder.BIG_ENDIAN)
        if (buf.remaining() < 2) throw SmsgCryptoException("backup: payload truncated")
        // Masking reads the field as unsigned: 0xFFFF becomes 65535 and is rejected by MAX_ENTRIES
        // instead of being seen as -1.
        val count = buf.short.toInt() and 0xFFFF
        if (count > MAX_ENTRIES) {
            throw SmsgCryptoException("backup: too many entries")
        }
        val out = ArrayList<Entry>(count)
        val seenAliases = HashSet<String>(count)
        // The private key of a rejected entry is wiped before throwing; entries
        // already parsed are wiped in the catch block below.
        try {
            for (i in 0 until count) {
                if (buf.remaining() < 2) {
                    throw SmsgCryptoException("backup: alias header truncated")
                }
                val aliasLen = buf.short.toInt() and 0xFFFF
                if (aliasLen == 0 || aliasLen > MAX_ALIAS_LEN) {
                    throw SmsgCryptoException("backup: alias length out of bounds")
                }
                // Covers the alias, the private key and the public-length byte in one check so the
                // reads below cannot underflow; the public key gets its own check once its length
                // is known.
                if (buf.remaining() < aliasLen + PRIV_LEN + 1) {
                    throw SmsgCryptoException("backup: entry truncated")
                }
                val aliasBytes = ByteArray(aliasLen)
                buf.get(aliasBytes)
                val alias = String(aliasBytes, Charsets.UTF_8)
                val priv = ByteArray(PRIV_LEN)
                buf.get(priv)
                // The alias is validated only after the private key has been read, so priv must be
                // zeroed on this and each later rejection before it ever becomes part of an Entry.
                if (!ALIAS_PATTERN.matches(alias)) {
                    priv.fill(0)
                    throw SmsgCryptoException("backup: alias format invalid")
                }
                if (!seenAliases.add(alias)) {
                    priv.fill(0)
                    throw SmsgCryptoException("backup: duplicate alias")
                }
                val pubLen = buf.get().toInt() and 0xFF
                if (pubLen != PUB_LEN) {
                    priv.fill(0)
                    throw SmsgCryptoException("backup: unexpected public key length $pubLen")
                }
                if (buf.remaining() < PUB_LEN) {
                    priv.fill(0)
                    throw SmsgCryptoException("backup: public key truncated")
                }
                val pub = ByteArray(PUB_LEN)
                buf.get(pub)
                out.add(Entry(alias, priv, pub))
            }
            // Leftover bytes after the last entry fail the whole import, so a payload has exactly
            // one valid reading.
            if (buf.remaining() != 0) throw SmsgCryptoException("backup: trailing bytes")
            return out
        } catch (t: Throwable) {
            // Wipe everything we already allocated on the failure path —
            // the caller never gets a chance.
            out.forEach { it.wipe() }
            // Rethrows the original exception after wiping, so callers still see the specific
            // parse error.
            throw t
        }
    }

    /**
     * Returns a 32-byte key; the same passphrase, salt and iteration count always yield the same
     * key, which is how decode reproduces the key encode used.
     */
    private fun deriveKey(
        passphrase: CharArray,
        salt: ByteArray,
        iterations: Int,
    ): ByteArray {
        if (passphrase.isEmpty()) throw SmsgCryptoException("backup: passphrase is empty")
        val spec = PBEKeySpec(passphrase, salt, iterations, KEY_LEN_BITS)
        try {
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
            return factory.generateSecret(spec).encoded
        } catch (t: GeneralSecurityException) {
            throw SmsgCryptoException("backup: KDF failed: ${t.message}", t)
        } finally {
            spec.clearPassword()
        }
    }

    /**
     * Decrypt [ciphertext] with `header` as additional authenticated data.
     * Returns the plaintext.
     */
    private fun decryptCiphertext(
        ciphertext: ByteArray,
        key: ByteArray,
        iv: ByteArray,
        header: ByteArray,
    ): ByteArray {
        return aesGcmDecrypt(ciphertext, key, iv, aad = header)
    }

    /**
     * The result is the ciphertext followed by the 16-byte tag, so it is 16 bytes longer than the
     * plaintext.
     */
    private fun aesGcmEncrypt(
        plaintext: ByteArray,
        key: ByteArray,
        iv: ByteArray,
        aad: ByteArray? = null,
    ): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val secret = SecretKeySpec(key, "AES")
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secret, GCMParameterSpec(GCM_TAG_BITS, iv))
            // AAD has to be supplied before doFinal; encode and decode both pass the 49-byte
            // header here.
            if (aad != null) cipher.updateAAD(aad)
            return cipher.doFinal(plaintext)
        } catch (t: GeneralSecurityException) {
            throw SmsgCryptoException("backup: encrypt failed: ${t.message}", t)
        }
    }

    /**
     * A wrong passphrase, an altered header byte and a damaged ciphertext all fail tag
     * verification in doFinal, so they all produce the same message.
     */
    private fun aesGcmDecrypt(
        ciphertext: ByteArray,
        key: ByteArray,
        iv: ByteArray,
        aad: ByteArray? = null,
    ): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val secret = SecretKeySpec(key, "AES")
        try {
            cipher.init(Cipher.DECRYPT_MODE, secret, GCMParameterSpec(GCM_TAG_BITS, iv))
            if (aad != null) cipher.updateAAD(aad)
            return cipher.doFinal(ciphertext)
        } catch (t: GeneralSecurityException) {
            throw SmsgCryptoException("backup: decrypt failed (bad passphrase or corrupted blob)", t)
        }
    }
}
