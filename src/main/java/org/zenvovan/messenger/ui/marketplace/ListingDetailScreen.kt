/*
 * Renders the detail route for one listing as a full-size column holding a PlaceholderScreen whose
 * summary text ends with the given listingId.
 */
package org.zenvovan.messenger.ui.marketplace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.zenvovan.messenger.ui.common.PlaceholderScreen

/**
 * ListingDetailScreen — placeholder screen for a single listing.
 */
@Composable
fun ListingDetailScreen(
    listingId: String,
    onBack: () -> Unit,
    onBuy: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is extended, not replaced, and content is pinned to the top-start
    // corner.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The listingId is interpolated into the summary, so each opened listing shows its own id.
        PlaceholderScreen(
            title = "Listing Detail",
            summary = "Listing detail + 2-of-3 multisig escrow entry. Requires own-daemon " +
                "mode for buy flow. listingId=$listingId",
        )
    }
}
