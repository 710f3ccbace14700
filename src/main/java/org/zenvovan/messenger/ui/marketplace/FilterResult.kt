package org.zenvovan.messenger.ui.marketplace

/**
 * The listings shown for one category and query, capped; [hiddenResultCount] matches fell past
 * the cap.
 */
internal data class FilterResult(
    val listings: List<Listing>,
    val visibleSelectedListingId: String?,
    val resultsTruncated: Boolean,
    val hiddenResultCount: Int,
)
