package org.zenvovan.messenger.ui.marketplace

/** Display strings for the selected listing card. */
internal data class SelectedListingCardContent(
    val title: String,
    val location: String?,
    val summary: String,
    val priceLabel: String,
    val ttlLabel: String,
    val sellerLabel: String,
)
