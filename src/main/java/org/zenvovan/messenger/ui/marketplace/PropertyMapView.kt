/*
 * Shows property listings as pins on an OSM map. When nothing can be mapped, it shows a centered
 * empty-state message instead. Listings pass through a chain of remembered steps: keep the
 * Properties category, keep entries with coordinates, resolve the selected listing, cap the pin
 * count, then build MapPin values. Each step is keyed on the result before it, so a step
 * recomputes when its input changes. Selection state belongs to the caller, and pin taps and map
 * taps are passed back through the two callbacks.
 */
package org.zenvovan.messenger.ui.marketplace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.dp
import org.osmdroid.util.GeoPoint

/**
 * Largest number of pins passed to OsmMapView. Beyond this the list is cut and a notice appears
 * over the map.
 */
private const val MAX_MAP_PINS = 250

@Composable
fun PropertyMapView(
    listings: List<Listing>,
    selectedListingId: String?,
    onPinTapped: (String) -> Unit,
    onDismissSelection: () -> Unit,
    modifier: Modifier = Modifier
) {
    val propertyListings = remember(listings) {
        listings.filter { it.category == MarketCategory.Properties }
    }
    val mappableListings = remember(propertyListings) {
        propertyListings.filter { it.location?.coordinate != null }
    }
    // Null when no id is given, or when the id matches no mappable listing, such as a selected
    // property that has no coordinate.
    val selectedListing = remember(mappableListings, selectedListingId) {
        selectedListingId?.let { id -> mappableListings.firstOrNull { it.id == id } }
    }
    // Example: with 300 mappable listings and the selected one at index 280, the first 250 are
    // kept and slot 249 is overwritten with the selected listing. The list stays at exactly 250
    // entries.
    val visibleMappableListings = remember(mappableListings, selectedListing) {
        if (mappableListings.size <= MAX_MAP_PINS) {
            mappableListings
        } else {
            buildList(MAX_MAP_PINS) {
                mappableListings.take(MAX_MAP_PINS).forEach(::add)
                // Keep the selected listing visible even when it falls outside the capped set.
                if (
                    selectedListing != null &&
                    selectedListing.location?.coordinate != null &&
                    none { it.id == selectedListing.id }
                ) {
                    set(lastIndex, selectedListing)
                }
            }
        }
    }
    // Location and coordinate are nullable fields, so they are checked again here to reach the
    // values. Any listing lacking them is skipped rather than throwing.
    val pins = remember(visibleMappableListings) {
        visibleMappableListings.mapNotNull { listing ->
            val location = listing.location ?: return@mapNotNull null
            val coordinate = location.coordinate ?: return@mapNotNull null
            // Title and location label go through sanitizedMapText with separate length limits
            // before reaching the marker.
            MapPin(
                id = listing.id,
                title = listing.title.sanitizedMapText(MAX_MARKER_TITLE_LENGTH),
                snippet = location.label.sanitizedMapText(MAX_MARKER_SNIPPET_LENGTH),
                point = GeoPoint(coordinate.latitude, coordinate.longitude)
            )
        }
    }
    val hasMappableListings = remember(mappableListings) { mappableListings.isNotEmpty() }

    // The check uses mappableListings, not the capped list, so the empty state appears only when
    // no property has a coordinate.
    if (!hasMappableListings) {
        val emptyTitle: String
        val emptySubtitle: String
        // Tells apart "no properties at all" from "properties exist but none has a coordinate", so
        // the message explains which case applies.
        if (propertyListings.isEmpty()) {
            emptyTitle = "No property listings"
            emptySubtitle = "No properties match your filters."
        } else {
            emptyTitle = "No valid coordinates to map"
            emptySubtitle = "Property listings exist, but none include public coordinates."
        }
        Box(
            modifier = modifier.fillMaxSize().padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = emptyTitle,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = emptySubtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                MapPrivacyNote(modifier = Modifier.padding(top = 12.dp))
            }
        }
        // Returning here keeps the map from being composed with an empty pin list.
        return
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize().clipToBounds()) {
        // The raw selectedListingId is passed, not the resolved listing, so the map gets the id
        // even when it matched no pin. A tap on empty map clears the selection through
        // onDismissSelection.
        OsmMapView(
            pins = pins,
            onPinTapped = onPinTapped,
            modifier = Modifier.fillMaxSize().clipToBounds(),
            selectedListingId = selectedListingId,
            onMapTapped = onDismissSelection
        )
        // zIndex 1f draws the note above the map, and navigationBarsPadding keeps it clear of the
        // system navigation bar.
        MapPrivacyNote(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 12.dp, vertical = 12.dp)
                .navigationBarsPadding()
                .zIndex(1f)
        )
        // True only when the cap dropped listings. The notice sits 64dp below the top edge,
        // presumably to clear map controls there.
        if (mappableListings.size > visibleMappableListings.size) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 12.dp, vertical = 64.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .zIndex(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "Showing ${visibleMappableListings.size} map pins to keep the map responsive.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Small translucent rounded note saying where pin coordinates come from. It is shown both in the
 * empty state and over the map.
 */
@Composable
private fun MapPrivacyNote(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.72f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = "This screen does not request device location.",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                text = "Map pins use seller-provided listing coordinates.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
