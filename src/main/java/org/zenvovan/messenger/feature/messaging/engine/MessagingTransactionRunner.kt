package org.zenvovan.messenger.feature.messaging.engine

/** Runs [block] inside a single transaction and returns its result. */
interface MessagingTransactionRunner {
    /**
     * Returns whatever block returns; the caller chooses T.
     */
    suspend fun <T> inTransaction(block: suspend () -> T): T
}
