package org.zenvovan.messenger.core.crypto

import org.bouncycastle.crypto.digests.RIPEMD160Digest

/** RIPEMD-160, handed on to BouncyCastle's digest (the JDK offers none). */
object Ripemd160 {
    /** Returns a fresh 20-byte digest of [data]. */
    fun digest(data: ByteArray): ByteArray {
        val md = RIPEMD160Digest()
        md.update(data, 0, data.size)
        val out = ByteArray(md.digestSize)
        md.doFinal(out, 0)
        return out
    }
}
