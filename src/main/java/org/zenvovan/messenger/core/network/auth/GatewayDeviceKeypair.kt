package org.zenvovan.messenger.core.network.auth

/**
 * Owns the device's on-device signing identity used for gateway authentication.
 */
interface GatewayDeviceKeypair {

    /** Creates the device keypair if it does not exist yet. */
    fun ensureKeypair(): ByteArray

    /** Replaces the device keypair with a freshly generated one. */
    fun rotate(): ByteArray

    /** The device public key. */
    fun publicKey(): ByteArray?

    /** Signs the auth challenge [nonce], bound to [pubkeyHex] and [expiresAt]. */
    fun signChallenge(nonce: String, pubkeyHex: String, expiresAt: Long): ByteArray

    /** Signs a request proof over the given request fields. */
    fun signRequest(
        method: String,
        canonicalTarget: String,
        bodySha256Hex: String,
        tokenBindingHex: String,
        timestamp: Long,
        nonce: String,
        pubkeyHex: String,
    ): ByteArray
}

/** Keystore alias for the gateway auth device key. */
const val GATEWAY_AUTH_KEY_ALIAS = "gateway_auth_v1"
