package org.zenvovan.messenger.domain.model

/**
 * What WalletRepository.fetchSnapshot returns. No wallet pipeline fills it yet; the Wallet tab
 * presents its own empty snapshot by design.
 */
class WalletSnapshot
