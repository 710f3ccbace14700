/*
 * Keeps a thread-safe in-memory map from recipient address to 33-byte compressed public key, and
 * accepts a key only if OmegaAddressCodec.matchesPublicKeyHash confirms that it matches the
 * address. Every access holds one lock. put stores a private copy and get returns a fresh copy, so
 * callers never share the cached arrays. Replaced, forgotten or evicted arrays are zero-filled
 * before they are dropped. The cache holds at most 10,000 entries and evicts the least recently
 * used; get refreshes recency but contains does not.
 */
package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.SmsgCryptoException

@Singleton
class RecipientDirectory @Inject constructor() {

    private val lock: Any = Any()
    private val entries: EntryCache = EntryCache()

    fun put(address: String, compressedPubKey: ByteArray) {
        require(compressedPubKey.size == 33) {
            "recipient pubkey must be 33 bytes compressed, got ${compressedPubKey.size}"
        }
        if (!OmegaAddressCodec.matchesPublicKeyHash(
                address,
                compressedPubKey,
            )
        ) {
            throw SmsgCryptoException("recipient pubkey does not match address $address")
        }

        synchronized(lock) {
            // put returns the array it replaced for this address, and that array is wiped because
            // no caller holds it.
            entries.put(address, compressedPubKey.copyOf())?.fill(0)
        }
    }

    /**
     * An unknown address throws rather than returning null.
     */
    fun get(address: String): ByteArray =
        synchronized(lock) { entries[address]?.copyOf() }
            ?: throw SmsgCryptoException("no recipient pubkey cached for $address")

    fun contains(address: String): Boolean = synchronized(lock) { entries.containsKey(address) }

    fun forget(address: String) {
        synchronized(lock) {
            entries.remove(address)?.fill(0)
        }
    }

    // Access-ordered LRU cache; evicted keys are zeroed before being dropped.
    private class EntryCache : LinkedHashMap<String, ByteArray>(
        16,
        0.75f,
        true,
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>?): Boolean {
            val shouldEvict = size > MAX_ENTRIES
            if (shouldEvict) {
                eldest?.value?.fill(0)
            }
            return shouldEvict
        }
    }

    private companion object {
        const val MAX_ENTRIES: Int = 10_000
    }
}
