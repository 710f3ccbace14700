package org.zenvovan.messenger.ui.marketplace

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One entry in the List/Map single-choice segmented button row.
 *
 * [mode] is the [MarketplaceViewMode] this option selects. [label] is the segment's
 * visible text. [accessibilityLabel] is the content description spoken to accessibility
 * services; selectedness itself is announced separately through semantics.
 */
internal data class ViewModeOption(
    val mode: MarketplaceViewMode,
    val label: String,
    val accessibilityLabel: String,
    val icon: ImageVector,
)
