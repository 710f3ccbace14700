/*
 * Holds a fixed list of six repository names as plain strings; nothing here resolves them.
 */
package org.zenvovan.messenger.data

object DataLayerMap {
    val repositories = listOf(
        "ConnectionRepository",
        "WalletRepository",
        "MessageRepository",
        "RoomRepository",
        "MarketplaceRepository",
        "SettingsRepository"
    )
}
