package org.zenvovan.messenger.ui.dm

import javax.inject.Inject
import javax.inject.Singleton

import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine
import org.zenvovan.messenger.feature.messaging.engine.SendDirectMessageRequest

/**
 * One shared instance, holding nothing but the engine. The engine queues the message and enqueues
 * OutboxWorker, so a DM is sent at once rather than at the next start.
 */
@Singleton
class EngineDmMessageSender @Inject constructor(
    private val engine: MessagingEngine,
) : DmMessageSender {
    /**
     * Named arguments matter because the request orders its fields recipient, plaintext, sender,
     * unlike this method.
     */
    override suspend fun send(senderAddress: String, recipientAddress: String, body: String) {
        engine.sendDirectMessage(
            SendDirectMessageRequest(
                recipientAddress = recipientAddress,
                plaintext = body,
                senderAddress = senderAddress,
            ),
        )
    }
}
