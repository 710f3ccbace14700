/*
 * Wraps one optional balance bucket under the field mine, defaulting to null when absent.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
internal data class WalletBalancesDto(
    val mine: WalletBalanceBucketDto? = null
)
