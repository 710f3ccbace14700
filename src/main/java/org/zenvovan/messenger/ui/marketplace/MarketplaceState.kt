/*
 * Holds the marketplace screen's listings, filters, view mode, requested ids and load status in
 * one immutable value.
 */
package org.zenvovan.messenger.ui.marketplace

/**
 * Defaults are Goods, an empty query, LIST view, and nothing loaded or requested.
 */
internal data class MarketplaceState(
    val listings: List<IndexedListing> = emptyList(),
    val selectedCategory: MarketCategory = MarketCategory.Goods,
    val query: String = "",
    val viewMode: MarketplaceViewMode = MarketplaceViewMode.LIST,
    val requestedSelectionId: String? = null,
    val requestedDetailListingId: String? = null,
    val loading: Boolean = false,
    val error: String? = null,
)
