package org.zenvovan.messenger.ui.marketplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.HashSet
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps one MutableStateFlow of raw state. Each action is an atomic update that returns the same
 * state object when nothing changes, and the UI only ever sees the derived uiState.
 */
@HiltViewModel
class MarketplaceViewModel @Inject constructor(
    private val repository: ListingRepository,
) : ViewModel() {
    /**
     * Holds every sanitized listing, not just the filtered ones. Filtering and selection are
     * applied only when uiState is derived.
     */
    private val _state: MutableStateFlow<MarketplaceState> =
        MutableStateFlow(MarketplaceState())

    /**
     * Reruns the full filter on every state change. The initial value is computed synchronously,
     * so a new collector gets the current state at once. WhileSubscribed(5_000) keeps the mapping
     * alive for five seconds after the last collector leaves.
     */
    val uiState: StateFlow<MarketplaceUiState> =
        _state
            .map { state -> state.toUiState() }
            .distinctUntilChanged()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = _state.value.toUiState(),
            )

    init {
        load()
    }

    /**
     * Goes through the same guard as the initial load, so calling it while a fetch is running does
     * nothing.
     */
    fun retry() {
        load()
    }

    /**
     * Only Properties keeps the current view mode; any other category forces LIST, matching the
     * rule in setViewMode. The selection id is left as is, but any open details are closed.
     */
    fun setCategory(category: MarketCategory) {
        _state.update {
            if (it.selectedCategory == category) {
                it
            } else {
                val targetViewMode =
                    if (category == MarketCategory.Properties) {
                        it.viewMode
                    } else {
                        MarketplaceViewMode.LIST
                    }
                it.copy(
                    selectedCategory = category,
                    viewMode = targetViewMode,
                    requestedDetailListingId = null,
                )
            }
        }
    }

    /**
     * Compares the raw strings, so "a" and "a " count as different queries and close the details,
     * even though filtering trims both to the same text.
     */
    fun setQuery(query: String) {
        _state.update { if (it.query == query) it else it.copy(query = query, requestedDetailListingId = null) }
    }

    fun setViewMode(mode: MarketplaceViewMode) {
        _state.update {
            // Non-LIST modes are refused outside Properties, while LIST is always accepted.
            if (mode != MarketplaceViewMode.LIST && it.selectedCategory != MarketCategory.Properties) {
                return@update it
            }
            if (it.viewMode == mode) it else it.copy(viewMode = mode)
        }
    }

    /**
     * Ids not among the loaded listings are ignored. Passing null clears only the selection, while
     * clearSelection also closes the details.
     */
    fun selectListing(id: String?) {
        _state.update { state ->
            val selectable = id == null || state.listings.any { it.id == id }
            if (!selectable || state.requestedSelectionId == id) {
                state
            } else {
                state.copy(requestedSelectionId = id)
            }
        }
    }

    fun clearSelection() {
        _state.update { state ->
            if (state.requestedSelectionId == null && state.requestedDetailListingId == null) {
                return@update state
            }
            state.copy(requestedSelectionId = null, requestedDetailListingId = null)
        }
    }

    fun openListingDetails(id: String) {
        _state.update { state ->
            val indexed = state.listings.firstOrNull { it.id == id } ?: return@update state
            // Details open only for Properties listings.
            if (indexed.listing.category != MarketCategory.Properties) return@update state
            // Also sets the selection, so the listing whose details are open is always the
            // selected one.
            state.copy(requestedSelectionId = id, requestedDetailListingId = id)
        }
    }

    fun dismissListingDetails() {
        _state.update { state ->
            if (state.requestedDetailListingId == null) return@update state
            state.copy(requestedDetailListingId = null)
        }
    }

    /**
     * Pins open details through the same path, so tapping a pin for a listing outside Properties
     * changes nothing.
     */
    fun onPinTapped(id: String) {
        openListingDetails(id)
    }

    private fun load() {
        // Only start a new fetch when none is already in progress.
        val shouldStart =
            _state.getAndUpdate { state ->
                if (state.loading) state else state.copy(loading = true, error = null)
            }.loading.not()
        if (!shouldStart) return

        viewModelScope.launch {
            // Runs one repository query per category with an empty query string. An exception from
            // any single category fails the whole fetch.
            val fetchResult =
                withContext(Dispatchers.Default) {
                    runCatching {
                        MarketCategory.entries
                            .flatMap { category -> repository.browse(category, "") }
                            .sanitizeListings()
                    }
                }
            // On failure the listings are replaced by an empty list rather than kept. The error
            // becomes the exception message, which is null if the exception has none.
            val listings = fetchResult.getOrDefault(emptyList())

            // Selection and detail ids that are missing from the new listings are dropped, so both
            // always point at loaded listings.
            _state.update { state ->
                state.copy(
                    listings = listings,
                    requestedSelectionId = state.requestedSelectionId?.takeIf { id -> listings.any { it.id == id } },
                    requestedDetailListingId = state.requestedDetailListingId?.takeIf { id -> listings.any { it.id == id } },
                    loading = false,
                    error = fetchResult.exceptionOrNull()?.message,
                )
            }
        }
    }
}

/**
 * Per-field length caps, applied in sanitizedOrNull.
 */
private const val MAX_LISTING_ID_LENGTH = 96
private const val MAX_TITLE_LENGTH = 160
private const val MAX_SELLER_ADDRESS_LENGTH = 128
private const val MAX_SUMMARY_LENGTH = 1_200
private const val MAX_LOCATION_LABEL_LENGTH = 120
/**
 * Limits how many sanitized listings are kept in state, while MAX_VISIBLE_RESULTS limits the rows
 * a single filter pass returns.
 */
private const val MAX_STORED_LISTINGS = 5_000
private const val MAX_VISIBLE_RESULTS = 400

/**
 * detailListing is looked up only among the visible filtered listings. If the category or query
 * hides it, the UI gets null while requestedDetailListingId stays set.
 */
internal fun MarketplaceState.toUiState(): MarketplaceUiState {
    val filtered = listings.filter(selectedCategory, query, requestedSelectionId)
    return MarketplaceUiState(
        filteredListings = filtered.listings,
        selectedCategory = selectedCategory,
        query = query,
        viewMode = viewMode,
        selectedListingId = filtered.visibleSelectedListingId,
        detailListing = filtered.listings.firstOrNull { it.id == requestedDetailListingId },
        loading = loading,
        error = error,
        hasActiveQuery = query.isNotBlank(),
        hasListings = listings.isNotEmpty(),
        resultsTruncated = filtered.resultsTruncated,
        hiddenResultCount = filtered.hiddenResultCount,
    )
}

private fun List<IndexedListing>.filter(
    category: MarketCategory,
    query: String,
    selectedListingId: String?,
): FilterResult {
    // searchableText is already lowercased in sanitizeListings, so matching is a case-insensitive
    // substring test. A blank query matches every listing in the category.
    val normalizedQuery = query.trim().lowercase()
    var totalMatchingCount = 0
    val visibleListings = ArrayList<Listing>(minOf(size, MAX_VISIBLE_RESULTS))
    var visibleSelectedListingId: String? = null
    var deferredSelectedListing: Listing? = null
    for (indexed in this) {
        if (indexed.listing.category != category) continue
        val matchesQuery = normalizedQuery.isEmpty() || indexed.searchableText.contains(normalizedQuery)
        if (!matchesQuery) continue
        // Counts every match, including those past the visible limit, so the hidden count can be
        // derived afterwards.
        totalMatchingCount++

        if (indexed.id == selectedListingId) {
            // Set whenever the selected listing matches, even when it is deferred, so the
            // selection survives truncation.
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
    // When the selected listing matched after 400 others had filled the list, it replaces the last
    // visible entry. The count stays at 400 and one other match becomes hidden.
    if (deferredSelectedListing != null &&
        visibleListings.none { it.id == selectedListingId } &&
        visibleListings.isNotEmpty()
    ) {
        visibleListings[visibleListings.lastIndex] = deferredSelectedListing
    }
    // Example: with 450 matches and the selection as the 420th, the result holds the first 399
    // plus the selection, resultsTruncated is true and hiddenResultCount is 450 - 400 = 50.
    return FilterResult(
        listings = visibleListings,
        visibleSelectedListingId = visibleSelectedListingId,
        resultsTruncated = totalMatchingCount > visibleListings.size,
        hiddenResultCount = (totalMatchingCount - visibleListings.size).coerceAtLeast(0),
    )
}

private fun <T, R> MutableStateFlow<T>.updateAndReturn(transform: (T) -> Pair<T, R>): R {
    while (true) {
        val current = value
        val (updated, result) = transform(current)
        if (compareAndSet(current, updated)) return result
    }
}

/**
 * Keeps input order, drops invalid listings and keeps the first listing for each sanitized id. The
 * cap counts accepted listings only. load concatenates categories in entries order, so once the
 * cap is reached, later categories lose their listings.
 */
internal fun List<Listing>.sanitizeListings(): List<IndexedListing> {
    val seenIds = HashSet<String>(minOf(size, MAX_STORED_LISTINGS))
    val normalized = ArrayList<IndexedListing>(minOf(size, MAX_STORED_LISTINGS))
    for (listing in this) {
        // Stops once 5,000 listings are accepted; any remaining input is not even sanitized.
        if (normalized.size >= MAX_STORED_LISTINGS) break
        val sanitized = listing.sanitizedOrNull() ?: continue
        // Deduplicates on the sanitized id, so two raw ids that sanitize to the same text collapse
        // to the first.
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

/**
 * Returns null for a blank id, a blank seller address, or a NaN, infinite or negative price. A
 * blank title becomes a placeholder instead of rejecting the listing.
 */
private fun Listing.sanitizedOrNull(): Listing? {
    val sanitizedId = id.sanitizeMarketplaceText(MAX_LISTING_ID_LENGTH)
    if (sanitizedId.isBlank()) return null
    val sanitizedTitle = title.sanitizeMarketplaceText(MAX_TITLE_LENGTH).ifBlank { "Untitled listing" }
    val sanitizedSellerAddress = sellerAddress.sanitizeMarketplaceText(MAX_SELLER_ADDRESS_LENGTH)
    if (sanitizedSellerAddress.isBlank()) return null
    if (!priceOmega.isFinite() || priceOmega < 0.0) return null
    val sanitizedSummary = summary.sanitizeMarketplaceText(MAX_SUMMARY_LENGTH)
    val sanitizedLocation = location?.let { sourceLocation ->
        val label = sourceLocation.label.sanitizeMarketplaceText(MAX_LOCATION_LABEL_LENGTH).ifBlank { return@let null }
        ListingLocation(label = label, coordinate = sourceLocation.coordinate)
    }
    return copy(
        id = sanitizedId,
        title = sanitizedTitle,
        sellerAddress = sanitizedSellerAddress,
        summary = sanitizedSummary,
        ttlDays = ttlDays.coerceIn(1, 365),
        location = sanitizedLocation,
    )
}

/**
 * Every listing text field passes through this wrapper, each with its own cap from the constants
 * above.
 */
private fun String.sanitizeMarketplaceText(maxLength: Int): String =
    sanitizePlainText(maxLength = maxLength)
