package org.zenvovan.messenger.ui.marketplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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

class MarketplaceViewModel @Inject constructor(
    private val repository: ListingRepository,
) : ViewModel() {
    private val _state: MutableStateFlow<MarketplaceState> =
        MutableStateFlow(MarketplaceState())

    /**
     * The initial value comes from the current state, so early readers see real state. Five
     * seconds of grace keep the upstream alive across short unsubscribes.
     */
    val uiState: StateFlow<MarketplaceUiState> =
        _state
            .map { state -> toUiState(state) }
            .distinctUntilChanged()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = toUiState(_state.value),
            )

    init {
        load()
    }

    fun retry() {
        load()
    }

    fun setCategory(category: MarketCategory) {
        _state.update {
            if (it.selectedCategory == category) {
                it
            } else {
                // Only Properties may use a non-list view. Switching to another category forces
                // LIST, while Properties keeps the current mode.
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

    fun setQuery(query: String) {
        // A new query closes the detail view but keeps the selection.
        _state.update { if (it.query == query) it else it.copy(query = query, requestedDetailListingId = null) }
    }

    fun setViewMode(mode: MarketplaceViewMode) {
        _state.update {
            // Requests for a non-list mode outside Properties are ignored.
            if (mode != MarketplaceViewMode.LIST && it.selectedCategory != MarketCategory.Properties) {
                return@update it
            }
            if (it.viewMode == mode) it else it.copy(viewMode = mode)
        }
    }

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
            val listing = state.listings.firstOrNull { it.id == id } ?: return@update state
            // Details open only for Properties listings. A listing whose `listing` is null is
            // ignored.
            if (listing.listing?.category != MarketCategory.Properties) return@update state
            state.copy(requestedSelectionId = id, requestedDetailListingId = id)
        }
    }

    fun dismissListingDetails() {
        _state.update { state ->
            if (state.requestedDetailListingId == null) return@update state
            state.copy(requestedDetailListingId = null)
        }
    }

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
            val fetchResult =
                withContext(Dispatchers.Default) {
                    runCatching {
                        // Every category is fetched with an empty query, so a query or category
                        // change needs no new fetch.
                        MarketCategory.entries
                            .flatMap { category -> repository.browse(category, "") }
                            .sanitizeListings()
                    }
                }
            val listings = fetchResult.getOrDefault(emptyList())

            // A failed fetch replaces listings with an empty list. Selection and detail ids whose
            // listing is gone are dropped so they never point at a missing listing.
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
