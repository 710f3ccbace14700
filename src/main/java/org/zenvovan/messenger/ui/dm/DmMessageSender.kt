package org.zenvovan.messenger.ui.dm

/** Outbound DM transport — production delegates to the engine use case. */
interface DmMessageSender {
    /**
     * The sender address is always resolved before a send; it is never null here.
     */
    suspend fun send(senderAddress: String, recipientAddress: String, body: String)
}
