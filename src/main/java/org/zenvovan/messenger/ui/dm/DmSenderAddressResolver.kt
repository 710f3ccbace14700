package org.zenvovan.messenger.ui.dm

/**
 * Supplies the sender Ω address for outbound DMs; null when no sender address is available.
 */
fun interface DmSenderAddressResolver {
    /**
     * Null means no usable sender, and a send needs a non-null sender.
     */
    fun resolveSenderAddress(): String?
}
