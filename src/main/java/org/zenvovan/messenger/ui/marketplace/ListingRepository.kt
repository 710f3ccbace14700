package org.zenvovan.messenger.ui.marketplace

/**
 * ListingRepository — the marketplace data source for the UI layer.
 */
interface ListingRepository {
    /**
     * Not suspending, so results come back synchronously as a complete list.
     */
    fun browse(category: MarketCategory, query: String): List<Listing>
}
