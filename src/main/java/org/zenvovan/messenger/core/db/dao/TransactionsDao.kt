package org.zenvovan.messenger.core.db.dao

import androidx.room.Dao

/**
 * The DAO over the `transactions` table (TransactionEntity). No caller queries wallet
 * transactions yet, so it declares no queries; OmegaDatabase still creates and migrates the table.
 */
@Dao
interface TransactionsDao
