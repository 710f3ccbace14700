/*
 * Carries one room message's topic, plaintext body and sending address.
 */
package org.zenvovan.messenger.feature.messaging.engine

data class SendTopicMessageRequest(
    val topic: String,
    val plaintext: String,
    val senderAddress: String,
)
