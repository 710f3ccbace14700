/*
 * Immutable transaction record that keeps amount and fee as strings; address may be null, and fee
 * and blockHash default to null.
 */
package org.zenvovan.messenger.core.db.entity

data class TransactionEntity(
    val txid: String,
    val address: String?,
    val category: String,
    val amount: String,
    val fee: String? = null,
    val confirmations: Int,
    val timestampEpochSeconds: Long,
    val blockHash: String? = null
)
