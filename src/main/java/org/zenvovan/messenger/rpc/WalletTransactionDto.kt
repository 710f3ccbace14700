/*
 * Serializable record of one wallet transaction; address, confirmations and time default when
 * absent.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
data class WalletTransactionDto(
    val txid: String,
    val address: String? = null,
    val category: String,
    val amount: String,
    val confirmations: Int = 0,
    val time: Long = 0
)
