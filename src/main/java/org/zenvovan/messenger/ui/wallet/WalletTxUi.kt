/*
 * Holds one wallet transaction for display, with its direction marked IN or OUT.
 */
package org.zenvovan.messenger.ui.wallet

data class WalletTxUi(
    val id: String,
    val direction: Direction,
    val amountOmega: Double,
    val counterparty: String,
    val note: String,
    val relative: String,
) {
    enum class Direction { IN, OUT }
}
