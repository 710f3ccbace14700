package org.zenvovan.messenger.ui.marketplace

/**
 * A sanitized listing with its lowercased title, summary and location label joined for search.
 */
internal data class IndexedListing(
    val id: String,
    val listing: Listing,
    val searchableText: String,
)
