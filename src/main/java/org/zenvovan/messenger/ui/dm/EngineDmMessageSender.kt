package org.zenvovan.messenger.ui.dm

import javax.inject.Inject
import javax.inject.Singleton

import org.zenvovan.messenger.feature.messaging.engine.SendDirectMessageRequest
import org.zenvovan.messenger.feature.messaging.engine.SendDirectMessageUseCase

/**
 * One shared instance, holding nothing but the use case.
 */
@Singleton
class EngineDmMessageSender @Inject constructor(
    private val sendDirectMessageUseCase: SendDirectMessageUseCase,
) : DmMessageSender {
    /**
     * Named arguments matter because the request orders its fields recipient, body, sender, unlike
     * this method.
     */
    override suspend fun send(senderAddress: String, recipientAddress: String, body: String) {
        sendDirectMessageUseCase(
            SendDirectMessageRequest(
                recipientAddress = recipientAddress,
                body = body,
                senderAddress = senderAddress,
            ),
        )
    }
}
