package org.zenvovan.messenger.ui.marketplace

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

/**
 * Mutable, Android-bound state for an OpenStreetMap view: the map view, its tap overlay, and the
 * per-marker cache plus last-sync signature that [syncPins] uses to diff pin updates.
 */
internal class OsmMapBindings(
    val mapView: MapView,
    val tapOverlay: MapEventsOverlay,
    /** Base icon that [markerIcon] copies and tints. */
    val defaultMarkerIcon: Drawable?,
    val markersById: HashMap<String, MarkerBinding>,
    var lastFocusKey: String? = null,
    /** Id of the pin the camera was last animated toward; cleared when that pin's marker is removed. */
    var lastAnimatedSelectionId: String? = null,
    var hasInitialCameraPosition: Boolean = false,
    /** Set by [syncPins] whenever it adds, removes or updates a marker or changes a marker's icon. */
    var markersChanged: Boolean = false,
    /** The pins list last passed to [syncPins], compared by reference first and then by equality. */
    var lastSyncedPins: List<MapPin>? = null,
    var lastSyncedSelectedId: String? = null,
    var lastSelectedTintArgb: Int = 0,
    var hasSyncedTint: Boolean = false,
    /** Icon caches (one entry each), dropped when the tint color changes. */
    var cachedSelectedIcon: Drawable? = null,
    var cachedUnselectedIcon: Drawable? = null,
    /**
     * Reused scratch set for [syncPins]'s stale-marker detection — cleared (not reallocated)
     * between syncs.
     */
    private val desiredIdsBuffer: HashSet<String> = HashSet(),
) {
    /**
     * Diff-based marker sync: only touches markers for pins that changed (`markersById` keyed by pin
     * id, `lastPin`'s equality check), and only swaps a marker's `icon` when the selection, the tint
     * color, or the pins changed. Each marker owns a [MarkerClickRelay] created at insertion time,
     * which its single click listener dispatches to.
     */
    fun syncPins(
        pins: List<MapPin>,
        selectedId: String?,
        selectedTintArgb: Int,
        onPinTapped: (String) -> Unit,
    ) {
        // Each existing relay takes this call's callback, so a tap never reaches a stale one.
        markersById.values.forEach { binding ->
            binding.clickRelay.onClick = { onPinTapped(binding.clickRelay.id) }
        }
        // Reference equality first, structural equality as the fallback.
        val sameTint = hasSyncedTint && lastSelectedTintArgb == selectedTintArgb
        val samePins = lastSyncedPins === pins || lastSyncedPins == pins
        val sameSelection = lastSyncedSelectedId == selectedId
        // The first call always passes this check because hasSyncedTint starts false. After that,
        // a call with the same pins, selection and tint does nothing.
        if (sameTint && samePins && sameSelection) return

        if (!sameTint) {
            // Tint changed — cached icons are stale, drop them so they get rebuilt below.
            cachedSelectedIcon = null
            cachedUnselectedIcon = null
        }

        if (!samePins) {
            // Remove markers whose pins are gone, then add or update markers for the current pins.
            desiredIdsBuffer.clear()
            for (index in pins.indices) {
                desiredIdsBuffer.add(pins[index].id)
            }
            // Entries are removed through the iterator so the map can be changed while it is being
            // walked.
            val iterator = markersById.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key !in desiredIdsBuffer) {
                    entry.value.marker.remove(mapView)
                    iterator.remove()
                    markersChanged = true
                    // A focus or camera target that points at a removed marker is forgotten so it
                    // cannot be reused later.
                    if (lastFocusKey == entry.key) lastFocusKey = null
                    if (lastAnimatedSelectionId == entry.key) lastAnimatedSelectionId = null
                }
            }
            for (index in pins.indices) {
                val pin = pins[index]
                var binding = markersById[pin.id]
                if (binding == null) {
                    // The lambda captures this call's onPinTapped and pin id. Existing markers
                    // keep the relay made when they were inserted; later calls renew its callback.
                    val relay = MarkerClickRelay(pin.id) { onPinTapped(pin.id) }
                    val marker = Marker(mapView).apply {
                        id = pin.id
                        // Bottom-center anchoring puts the icon's lower edge on the pin's
                        // coordinate.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        setOnMarkerClickListener { _, _ ->
                            relay.dispatch()
                            // Returning true marks the click as handled by this listener.
                            true
                        }
                    }
                    mapView.overlays.add(marker)
                    binding = MarkerBinding(marker, relay, null, null)
                    markersById[pin.id] = binding
                    markersChanged = true
                }
                // lastPin is null for a marker created just above, so a new marker always gets its
                // position, title and snippet here.
                if (binding.lastPin !== pin && binding.lastPin != pin) {
                    binding.marker.position = pin.point
                    binding.marker.title = pin.title
                    binding.marker.snippet = pin.snippet
                    binding.lastPin = pin
                    markersChanged = true
                }
            }
            // The buffer is emptied so it keeps no ids between syncs.
            desiredIdsBuffer.clear()
        }

        // When pins or tint changed, re-check every marker's icon; when only the selection changed,
        // only the previously-selected and the newly-selected markers can need a different icon.
        if (!samePins || !sameTint) {
            markersById.forEach { (markerId, binding) ->
                val selected = markerId == selectedId
                // A changed tint forces a new icon even when selection is unchanged, since the
                // cached drawables were just dropped. A null icon catches markers inserted in this
                // call.
                if (binding.lastSelected != selected || sameTint.not() || binding.marker.icon == null) {
                    binding.marker.icon = markerIcon(selected, selectedTintArgb)
                    binding.lastSelected = selected
                    markersChanged = true
                }
            }
        } else if (!sameSelection) {
            // This branch runs only when pins are unchanged, so no marker was removed and the
            // previous id can still be looked up.
            lastSyncedSelectedId?.let { previousId ->
                val previous = markersById[previousId]
                // lastSelected starts null, so "!= false" also treats a never-iconed marker as
                // needing the unselected icon.
                if (previous != null && previous.lastSelected != false) {
                    previous.marker.icon = markerIcon(false, selectedTintArgb)
                    previous.lastSelected = false
                    markersChanged = true
                }
            }
            selectedId?.let { nextId ->
                val next = markersById[nextId]
                if (next != null && next.lastSelected != true) {
                    next.marker.icon = markerIcon(true, selectedTintArgb)
                    next.lastSelected = true
                    markersChanged = true
                }
            }
        }

        // State is recorded only after all marker updates, so the next call diffs against what was
        // applied.
        lastSyncedPins = pins
        lastSyncedSelectedId = selectedId
        lastSelectedTintArgb = selectedTintArgb
        hasSyncedTint = true
    }

    /** Detaches all markers from the map view and resets every sync and camera flag. */
    fun clear() {
        markersById.values.forEach { binding ->
            binding.marker.remove(mapView)
        }
        markersById.clear()
        lastFocusKey = null
        lastAnimatedSelectionId = null
        hasInitialCameraPosition = false
        markersChanged = false
        lastSyncedPins = null
        lastSyncedSelectedId = null
        hasSyncedTint = false
        cachedSelectedIcon = null
        cachedUnselectedIcon = null
        desiredIdsBuffer.clear()
    }

    /** True if the map's center and zoom already match the given point and zoom, within
     * [CAMERA_EPSILON] degrees of latitude/longitude and [ZOOM_EPSILON] zoom. */
    fun isCameraAt(point: GeoPoint, zoom: Double): Boolean {
        // If the center is not a GeoPoint, the method reports no match.
        val center = mapView.mapCenter as? GeoPoint ?: return false
        return kotlin.math.abs(center.latitude - point.latitude) <= CAMERA_EPSILON &&
            kotlin.math.abs(center.longitude - point.longitude) <= CAMERA_EPSILON &&
            kotlin.math.abs(mapView.zoomLevelDouble - zoom) <= ZOOM_EPSILON
    }

    /**
     * A cached `Drawable` for the requested marker state, built once per (selected/unselected) from a
     * mutated copy of [defaultMarkerIcon] and reused for every marker. Returns null when there is no
     * base icon to copy.
     */
    private fun markerIcon(selected: Boolean, selectedTintArgb: Int): Drawable? {
        if (selected) {
            // One drawable instance is shared by every selected marker, and likewise for
            // unselected ones.
            cachedSelectedIcon?.let { return it }
            val base = defaultMarkerIcon ?: return null
            // The copy is mutated so that tinting it does not change defaultMarkerIcon or other
            // drawables sharing its constant state.
            val tinted = base.constantState?.newDrawable(mapView.resources)?.mutate()
                ?: return null
            DrawableCompat.setTint(tinted, selectedTintArgb)
            cachedSelectedIcon = tinted
            return tinted
        } else {
            cachedUnselectedIcon?.let { return it }
            val base = defaultMarkerIcon ?: return null
            val untinted = base.constantState?.newDrawable(mapView.resources)?.mutate()
                ?: return null
            // Explicitly clear any tint on the unselected copy.
            DrawableCompat.setTintList(untinted, null)
            cachedUnselectedIcon = untinted
            return untinted
        }
    }
}
