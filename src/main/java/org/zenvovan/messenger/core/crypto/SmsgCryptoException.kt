package org.zenvovan.messenger.core.crypto

/**
 * Single, typed [RuntimeException] raised by [SmsgCipher] and
 * [SmsgCryptoPrimitives] implementations when a crypto-layer failure occurs.
 *
 * Covers the inner AES-CBC + HMAC-SHA256 layer and the signing primitives,
 * wrapping the underlying [java.security.GeneralSecurityException] or native
 * error where there is one.
 *
 * Common root causes:
 * - HMAC mismatch on decrypt
 * - AES-CBC failure, e.g. invalid PKCS#7 padding after decrypt
 * - Plaintext too large for the envelope
 * - Invalid envelope framing on [SmsgCryptoEnvelope.parse]
 * - Signature generation or verification failure
 */
public class SmsgCryptoException(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause)
