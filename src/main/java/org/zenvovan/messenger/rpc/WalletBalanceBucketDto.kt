/*
 * Holds three optional balance amounts as strings, each defaulting to null when the field is
 * absent.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
internal data class WalletBalanceBucketDto(
    val trusted: String? = null,
    val untrusted_pending: String? = null,
    val immature: String? = null
)
