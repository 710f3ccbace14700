package org.zenvovan.messenger.ui.wallet

/**
 * Wallet UI state.
 */
data class WalletSnapshotUi(
    val confirmed: Double,
    val unconfirmed: Double,
    val lockedInEscrow: Double,
    val transactions: List<WalletTxUi>,
)
