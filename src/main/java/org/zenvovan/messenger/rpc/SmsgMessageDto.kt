package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

/**
 * One SMSG message as the gateway lists it. text holds the envelope hex; received is in epoch
 * seconds. Only msgid is required.
 */
@Serializable
data class SmsgMessageDto(
    val msgid: String,
    val text: String? = null,
    val from: String? = null,
    val to: String? = null,
    val received: Long? = null,
)
