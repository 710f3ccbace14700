package org.zenvovan.messenger.core.crypto

/**
 * Returns bytes rather than a String, so a caller can zero them after use.
 */
interface DatabasePassphraseProvider {
    /**
     * Returns the database passphrase.
     */
    fun passphrase(): ByteArray
}
