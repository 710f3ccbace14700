package org.zenvovan.messenger.ui.marketplace

import kotlinx.coroutines.flow.MutableStateFlow
import java.util.HashSet

private const val MAX_LISTING_ID_LENGTH = 96
private const val MAX_TITLE_LENGTH = 160
private const val MAX_SELLER_ADDRESS_LENGTH = 128
private const val MAX_SUMMARY_LENGTH = 1_200
private const val MAX_LOCATION_LABEL_LENGTH = 120
private const val MAX_STORED_LISTINGS = 5_000
private const val MAX_VISIBLE_RESULTS = 400

internal fun MarketplaceState.toUiState(): MarketplaceUiState {
    val filtered = listings.filter(selectedCategory, query, requestedSelectionId)
    return MarketplaceUiState(
        listings = filtered.listings,
        selectedCategory = selectedCategory,
        query = query,
        viewMode = viewMode,
        selectedListingId = filtered.visibleSelectedListingId,
        selectedListing = filtered.listings.firstOrNull { it.id == requestedDetailListingId },
        loading = loading,
        error = error,
        hasQuery = query.isNotBlank(),
        hasListings = listings.isNotEmpty(),
        visibleResultsLimited = filtered.resultsTruncated,
        hiddenResultCount = filtered.hiddenResultCount,
    )
}

private fun List<IndexedListing>.filter(
    category: MarketCategory,
    query: String,
    selectedListingId: String?,
): FilterResult {
    val normalizedQuery = query.trim().lowercase()
    var totalMatchingCount = 0
    val visibleListings = ArrayList<Listing>(minOf(size, MAX_VISIBLE_RESULTS))
    var visibleSelectedListingId: String? = null
    var deferredSelectedListing: Listing? = null
    for (indexed in this) {
        if (indexed.listing.category != category) continue
        // An empty or blank query matches every listing in the category.
        val matchesQuery = normalizedQuery.isEmpty() || indexed.searchableText.contains(normalizedQuery)
        if (!matchesQuery) continue
        totalMatchingCount++

        if (indexed.id == selectedListingId) {
            // Set even when the listing is deferred, because the swap below puts it back into
            // view.
            visibleSelectedListingId = indexed.id
            if (visibleListings.size < MAX_VISIBLE_RESULTS) {
                visibleListings += indexed.listing
            } else {
                deferredSelectedListing = indexed.listing
            }
            continue
        }

        if (visibleListings.size < MAX_VISIBLE_RESULTS) {
            visibleListings += indexed.listing
        }
    }
    // Keep the selected listing visible even when it fell beyond the result limit.
    val deferredListingToShow = deferredSelectedListing
    // When the selected listing matched after 400 others had filled the list, it replaces the last
    // visible entry. The count stays at 400 and one other match becomes hidden.
    if (deferredListingToShow != null &&
        visibleListings.none { it.id == selectedListingId } &&
        visibleListings.isNotEmpty()
    ) {
        visibleListings[visibleListings.lastIndex] = deferredListingToShow
    }
    return FilterResult(
        listings = visibleListings,
        visibleSelectedListingId = visibleSelectedListingId,
        resultsTruncated = totalMatchingCount > visibleListings.size,
        hiddenResultCount = (totalMatchingCount - visibleListings.size).coerceAtLeast(0),
    )
}

/**
 * Retries until no other writer changed the value between the read and the set, so transform may
 * run more than once and must have no side effects.
 */
private fun <T, R> MutableStateFlow<T>.updateAndReturn(transform: (T) -> Pair<T, R>): R {
    while (true) {
        val current = value
        val (updated, result) = transform(current)
        if (compareAndSet(current, updated)) return result
    }
}

internal fun List<Listing>.sanitizeListings(): List<IndexedListing> {
    val seenIds = HashSet<String>(minOf(size, MAX_STORED_LISTINGS))
    val normalized = ArrayList<IndexedListing>(minOf(size, MAX_STORED_LISTINGS))
    for (listing in this) {
        // The cap counts accepted listings only; rejected and duplicate entries do not use up
        // slots.
        if (normalized.size >= MAX_STORED_LISTINGS) break
        val sanitized = listing.sanitizedOrNull() ?: continue
        // On a duplicate id, the first occurrence wins.
        if (!seenIds.add(sanitized.id)) continue
        normalized += IndexedListing(
            id = sanitized.id,
            listing = sanitized,
            searchableText = buildString {
                append(sanitized.title)
                append('\n')
                append(sanitized.summary)
                sanitized.location?.label?.let {
                    append('\n')
                    append(it)
                }
            }.lowercase(),
        )
    }
    return normalized
}

private fun Listing.sanitizedOrNull(): Listing? {
    val sanitizedId = id.sanitizeMarketplaceText(MAX_LISTING_ID_LENGTH)
    if (sanitizedId.isBlank()) return null
    val sanitizedTitle = title.sanitizeMarketplaceText(MAX_TITLE_LENGTH).ifBlank { "Untitled listing" }
    val sanitizedSellerAddress = sellerAddr.sanitizeMarketplaceText(MAX_SELLER_ADDRESS_LENGTH)
    if (sanitizedSellerAddress.isBlank()) return null
    // Rejects NaN, infinite and negative prices; zero is allowed.
    if (!priceOmega.isFinite() || priceOmega < 0.0) return null
    val sanitizedSummary = summary.sanitizeMarketplaceText(MAX_SUMMARY_LENGTH)
    val sanitizedLocation = location?.let { sourceLocation ->
        val label = sourceLocation.label.sanitizeMarketplaceText(MAX_LOCATION_LABEL_LENGTH).ifBlank { return@let null }
        ListingLocation(label = label, coordinate = sourceLocation.coordinate)
    }
    return copy(
        id = sanitizedId,
        title = sanitizedTitle,
        sellerAddr = sanitizedSellerAddress,
        summary = sanitizedSummary,
        ttlDays = ttlDays.coerceIn(1, 365),
        location = sanitizedLocation,
    )
}

private fun String.sanitizeMarketplaceText(maxLength: Int): String =
    sanitizePlainText(maxLength = maxLength)
