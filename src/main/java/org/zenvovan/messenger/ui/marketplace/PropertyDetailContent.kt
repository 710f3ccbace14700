package org.zenvovan.messenger.ui.marketplace

/**
 * Plain-text content for a property's detail view.
 */
internal data class PropertyDetailContent(
    val title: String,
    val summary: String,
    val location: String?,
    val sellerAddress: String,
    val priceLabel: String,
    val ttlLabel: String,
)
