/*
 * Declares wallet access: a transaction refresh and a snapshot fetch.
 */
package org.zenvovan.messenger.data.repository

import org.zenvovan.messenger.domain.model.WalletSnapshot

interface WalletRepository {
    suspend fun refreshTransactions()
    suspend fun fetchSnapshot(): WalletSnapshot
}
