package org.zenvovan.messenger.feature.messaging.engine

import org.zenvovan.messenger.core.network.auth.toHex

/**
 * Hex text for envelopes on the gateway wire: lowercase on encode, either case on decode.
 */
object HexCodec {
    fun encode(bytes: ByteArray): String = bytes.toHex()

    /** Throws [IllegalArgumentException] on an odd length or a non-hex character. */
    fun decode(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "hex string has odd length ${hex.length}" }
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            val hi = nibble(hex[2 * i])
            val lo = nibble(hex[2 * i + 1])
            require(hi >= 0 && lo >= 0) { "invalid hex character near index ${2 * i}" }
            out[i] = ((hi shl 4) or lo).toByte()
        }
        return out
    }

    /** ASCII hex digits only; anything else is -1. */
    private fun nibble(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> -1
    }
}
