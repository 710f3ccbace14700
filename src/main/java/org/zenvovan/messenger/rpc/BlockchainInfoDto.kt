/*
 * Holds blockchain status decoded by kotlinx.serialization, with a default for every field.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
data class BlockchainInfoDto(
    val chain: String = "",
    val blocks: Int = 0,
    val headers: Int = 0,
    val verificationprogress: Double = 0.0,
)
