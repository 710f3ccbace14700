/*
 * Holds one immutable snapshot of what the marketplace screen shows: filtered listings, chosen
 * category, query, view mode, selection, status flags and hidden-result count; as a data class, a
 * new state comes from copy() with changed fields.
 */
package org.zenvovan.messenger.ui.marketplace

/**
 * Defaults give an idle, empty screen: Goods category, list view, no query, selection, detail or
 * error.
 */
data class MarketplaceUiState(
    val filteredListings: List<Listing>        = emptyList(),
    val selectedCategory: MarketCategory       = MarketCategory.Goods,
    val query: String                          = "",
    val viewMode: MarketplaceViewMode          = MarketplaceViewMode.LIST,
    val selectedListingId: String?             = null,
    val detailListing: Listing?                = null,
    val loading: Boolean                       = false,
    val error: String?                         = null,
    val hasActiveQuery: Boolean                = false,
    val hasListings: Boolean                   = false,
    val resultsTruncated: Boolean              = false,
    val hiddenResultCount: Int                 = 0,
)
