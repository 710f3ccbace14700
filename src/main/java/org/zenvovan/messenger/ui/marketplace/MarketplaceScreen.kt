/*
 * Shows the marketplace: a header, category tabs, a search field and, for properties only, a
 * list/map toggle, above a body that is a loading view, an error view or the listings.
 * MarketplaceScreen collects the view model's state and hands it with method-reference callbacks
 * to a stateless content function, so every user action goes back to the view model and returns as
 * new state. The content function derives the effective view mode and selection from the category
 * and picks between inline banners and full-screen states. In list mode it keeps the selected
 * listing scrolled into view.
 */
package org.zenvovan.messenger.ui.marketplace

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import org.zenvovan.messenger.ui.common.ErrorView
import org.zenvovan.messenger.ui.common.EmptyView
import org.zenvovan.messenger.ui.common.LoadingView

@Composable
fun MarketplaceScreen(
    modifier: Modifier = Modifier,
    viewModel: MarketplaceViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state updates are not collected
    // while the screen is not visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Passing method references keeps the content function free of view model types, so it can be
    // driven by any state and callbacks.
    MarketplaceScreenContent(
        uiState = uiState,
        onCategorySelected = viewModel::setCategory,
        onQueryChange = viewModel::setQuery,
        onViewModeChange = viewModel::setViewMode,
        onListingOpened = viewModel::openListingDetails,
        onPinTapped = viewModel::onPinTapped,
        onDismissSelection = viewModel::clearSelection,
        onDismissDetails = viewModel::dismissListingDetails,
        onRetry = viewModel::retry,
        modifier = modifier,
    )
}

@Composable
private fun MarketplaceScreenContent(
    uiState: MarketplaceUiState,
    onCategorySelected: (MarketCategory) -> Unit,
    onQueryChange: (String) -> Unit,
    onViewModeChange: (MarketplaceViewMode) -> Unit,
    onListingOpened: (String) -> Unit,
    onPinTapped: (String) -> Unit,
    onDismissSelection: () -> Unit,
    onDismissDetails: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val category = uiState.selectedCategory
    val isPropertiesTab = category == MarketCategory.Properties
    // Outside the Properties tab the list is always shown, even if the stored view mode is MAP, so
    // the map and its toggle are only reachable for properties.
    val viewMode = if (isPropertiesTab) uiState.viewMode else MarketplaceViewMode.LIST
    val markerSelectionEnabled = isPropertiesTab
    // Keyed on the category, so each tab switch starts a fresh scroll position instead of reusing
    // the previous tab's offset; the saver keeps it across configuration changes.
    val listState = rememberSaveable(category, saver = LazyListState.Saver) { LazyListState() }
    // Selection only applies on the Properties tab; other tabs get null, so no row is highlighted
    // and no auto-scroll runs there.
    val activeSelectedListingId = if (markerSelectionEnabled) uiState.selectedListingId else null
    val showCachedListings = uiState.hasListings

    Column(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text("Market", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            Text(
                "Signed listing messages with search and property map previews. Public coordinates appear only when sellers include them.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The selected index is the enum ordinal, which matches the tab position only because the
        // tabs are built from MarketCategory.entries in declaration order.
        ScrollableTabRow(
            selectedTabIndex = category.ordinal,
            edgePadding = 12.dp,
        ) {
            MarketCategory.entries.forEach { entry ->
                Tab(
                    selected = entry == category,
                    onClick = { onCategorySelected(entry) },
                    text = { Text(entry.label) },
                )
            }
        }

        OutlinedTextField(
            value = uiState.query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            label = { Text("Search listings") },
            singleLine = true,
        )

        if (isPropertiesTab) {
            ViewModeToggle(
                mode = viewMode,
                onModeChange = onViewModeChange,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        HorizontalDivider()

        // Inline banners are used only when listings exist, so stale results stay visible during a
        // refresh or after a failure; with no listings the full-screen views below take over.
        if (showCachedListings && uiState.loading) {
            MarketplaceInlineStatus(
                message = "Refreshing listings…",
                modifier = Modifier.fillMaxWidth(),
                showProgress = true,
            )
        }

        if (showCachedListings && uiState.error != null) {
            MarketplaceInlineStatus(
                message = uiState.error,
                modifier = Modifier.fillMaxWidth(),
                actionLabel = "Retry",
                onAction = onRetry,
            )
        }

        // Example: with 50 filtered listings and 12 hidden, this reads "Showing the first 50
        // results. 12 more match your query."
        if (uiState.resultsTruncated) {
            MarketplaceInlineStatus(
                message = "Showing the first ${uiState.filteredListings.size} results. ${uiState.hiddenResultCount} more match your query.",
                modifier = Modifier.fillMaxWidth(),
            )
        }

        when {
            // Branch order matters: loading with no listings shows the loading view even if an
            // error is also set.
            uiState.loading && !uiState.hasListings -> LoadingView(
                modifier = Modifier.fillMaxSize(),
                message = "Loading listings…",
            )

            uiState.error != null && !uiState.hasListings -> ErrorView(
                modifier = Modifier.fillMaxSize(),
                message = uiState.error,
                onRetry = onRetry,
            )

            else -> {
                // Cross-fades between list and map when the effective view mode changes; each
                // branch reads the same filtered listings and selection.
                AnimatedContent(
                    targetState = viewMode,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "marketplace_view_mode",
                ) { mode ->
                    when (mode) {
                        MarketplaceViewMode.LIST -> MarketplaceListContent(
                            listings = uiState.filteredListings,
                            category = category,
                            hasActiveQuery = uiState.hasActiveQuery,
                            selectedListingId = activeSelectedListingId,
                            listState = listState,
                            markerSelectionEnabled = markerSelectionEnabled,
                            onListingClicked = onListingOpened,
                        )

                        MarketplaceViewMode.MAP -> PropertyMapView(
                            listings = uiState.filteredListings,
                            selectedListingId = activeSelectedListingId,
                            onPinTapped = onPinTapped,
                            onDismissSelection = onDismissSelection,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }

        // The detail dialog is drawn whenever the state holds a detail listing, independent of tab
        // and view mode, and dismissal is left to the view model.
        uiState.detailListing?.let { listing ->
            PropertyListingDetailDialog(
                listing = listing,
                onDismissRequest = onDismissDetails,
            )
        }
    }
}

@Composable
private fun MarketplaceListContent(
    listings: List<Listing>,
    category: MarketCategory,
    hasActiveQuery: Boolean,
    selectedListingId: String?,
    listState: androidx.compose.foundation.lazy.LazyListState,
    markerSelectionEnabled: Boolean,
    onListingClicked: (String) -> Unit,
) {
    // An empty list shows a category-specific message and returns early, so the index map, scroll
    // effect and LazyColumn below never run with no items.
    if (listings.isEmpty()) {
        // The query flag picks between a "no matches" message suggesting a broader search and a
        // "nothing listed yet" message.
        val (heading, subtext) = when (category) {
            MarketCategory.Properties -> if (hasActiveQuery) {
                "No property matches" to "Try a broader search or clear the query."
            } else {
                "No property listings" to "No properties are available in this category yet."
            }

            MarketCategory.Goods -> if (hasActiveQuery) {
                "No goods matches" to "Try a broader search or clear the query."
            } else {
                "No goods listings" to "No goods are available in this category yet."
            }

            MarketCategory.Services -> if (hasActiveQuery) {
                "No service matches" to "Try a broader search or clear the query."
            } else {
                "No service listings" to "No services are available in this category yet."
            }
        }
        EmptyView(
            heading = heading,
            subtext = subtext,
        )
        return
    }

    // Rebuilt only when the listings list changes; if two listings share an id, toMap keeps the
    // later index.
    val idToIndex = remember(listings) {
        listings.mapIndexed { index, listing -> listing.id to index }.toMap()
    }

    // Restarts whenever the selection, the enable flag or the index map changes, so a pin tap or a
    // reordered result list re-runs the scroll check.
    LaunchedEffect(markerSelectionEnabled, selectedListingId, idToIndex) {
        if (!markerSelectionEnabled || selectedListingId == null) return@LaunchedEffect
        // A selected id missing from the current filtered results is ignored rather than scrolled
        // to.
        val targetIndex = idToIndex[selectedListingId] ?: return@LaunchedEffect

        // Ensure viewport metrics exist before querying key visibility.
        if (listState.layoutInfo.totalItemsCount == 0) {
            // Suspends until the list has laid out at least one item; checking visibility before
            // that would report nothing visible and always force a scroll.
            snapshotFlow { listState.layoutInfo.totalItemsCount }
                .filter { it > 0 }
                .first()
        }

        // Visibility is matched by item key, which works because items below use the listing id as
        // key.
        val isVisible = listState.layoutInfo.visibleItemsInfo.any { it.key == selectedListingId }
        if (!isVisible) {
            // Only scrolls when the row is off screen, e.g. selected index 7 with rows 0 to 5
            // visible scrolls to 7, while a visible row leaves the position untouched.
            listState.animateScrollToItem(targetIndex)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Stable id keys let Compose keep row state and scroll position when the filtered list
        // changes order or content.
        items(
            items = listings,
            key = { it.id },
            contentType = { "market_listing" },
        ) { listing ->
            ListingRow(
                listing = listing,
                selected = markerSelectionEnabled && listing.id == selectedListingId,
                onClick = { onListingClicked(listing.id) },
            )
        }
    }
}

@Composable
private fun MarketplaceInlineStatus(
    message: String,
    modifier: Modifier = Modifier,
    showProgress: Boolean = false,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // Shared banner row for refresh progress, errors with retry and truncation notices; the
    // caller's modifier comes first, so its sizing applies before the background and padding.
    Row(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (showProgress) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        }

        // The weight gives the message all width not taken by the spinner and button, so long text
        // wraps instead of pushing the button off screen.
        Text(
            text = message,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        // The button is shown only when both a label and an action are given; either one alone
        // draws nothing.
        if (actionLabel != null && onAction != null) {
            Button(onClick = onAction) {
                Text(actionLabel)
            }
        }
    }
}

@Composable
fun ListingRow(listing: Listing, selected: Boolean, onClick: () -> Unit) {
    // Selected rows use the secondary container color so the map pin's listing stands out in the
    // list.
    val bg = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface
    Row(
        Modifier.fillMaxWidth().background(bg).clickable(onClick = onClick).padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // One fixed glyph per category; the exhaustive when needs a new branch if a category
            // is added.
            Text(
                when (listing.category) {
                    MarketCategory.Properties -> "\u2302"
                    MarketCategory.Goods -> "\u229e"
                    MarketCategory.Services -> "\u2727"
                },
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(listing.title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(4.dp))
            // The summary is capped at two lines so rows keep a similar height in the list.
            Text(
                listing.summary,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
            )
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The price chip alone uses the primary color for emphasis; the price is printed
                // as stored with an OMEGA suffix.
                AssistChip(
                    onClick = { },
                    label = { Text("${listing.priceOmega} OMEGA") },
                    colors = AssistChipDefaults.assistChipColors(
                        labelColor = MaterialTheme.colorScheme.primary,
                    ),
                )
                AssistChip(onClick = { }, label = { Text("${listing.ttlDays}d TTL") })
                AssistChip(onClick = { }, label = { Text(listing.sellerAddrPreview) })
                // The location chip appears only when the listing has a location and that location
                // has a label.
                listing.location?.label?.let { locationLabel ->
                    AssistChip(onClick = { }, label = { Text(locationLabel) })
                }
            }
        }
    }
}
