/*
 * Runs a suspending block inside a single Room transaction on OmegaDatabase, so the block's writes
 * commit together or all roll back if it throws.
 */
package org.zenvovan.messenger.feature.messaging.engine

import androidx.room.withTransaction
import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.core.db.OmegaDatabase

@Singleton
class RoomMessagingTransactionRunner @Inject constructor(
    private val db: OmegaDatabase,
) : MessagingTransactionRunner {

    override suspend fun <T> inTransaction(block: suspend () -> T): T =
        db.withTransaction {
            block()
        }
}
