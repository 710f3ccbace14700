/*
 * Embeds an osmdroid MapView in Compose. It shows listing pins as markers, forwards pin taps and
 * empty-map taps, and moves the camera to the selected listing. The view is remembered per Context
 * and paired with one OsmMapBindings object. That object carries marker and camera bookkeeping
 * shared by the AndroidView update block and the selection effect. A DisposableEffect drives pause
 * and resume from the host lifecycle and tears everything down on disposal.
 */
package org.zenvovan.messenger.ui.marketplace

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker

private const val DEFAULT_ZOOM = 13.0
private const val SELECTED_ZOOM = 16.0
private const val SELECTION_ANIMATION_MS = 800L
internal const val CAMERA_EPSILON = 1e-6
internal const val ZOOM_EPSILON = 0.01
const val MAX_MARKER_TITLE_LENGTH = 80
const val MAX_MARKER_SNIPPET_LENGTH = 120

/**
 * Adds no rules of its own; the result is whatever sanitizePlainText returns for the same
 * maxLength.
 */
fun String.sanitizedMapText(maxLength: Int): String {
    return sanitizePlainText(maxLength)
}

@Composable
fun OsmMapView(
    pins: List<MapPin>,
    onPinTapped: (String) -> Unit,
    modifier: Modifier = Modifier,
    selectedListingId: String? = null,
    onMapTapped: (() -> Unit)? = null
) {
    // With duplicate ids, associateBy keeps the last pin, so a selection resolves to that one.
    val pinsById = remember(pins) { pins.associateBy { it.id } }
    // Null when nothing is selected or the id is not among the current pins; the selection effect
    // then waits until the pin shows up.
    val selectedPin = remember(selectedListingId, pinsById) {
        selectedListingId?.let { id -> pinsById[id] }
    }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // A new Context yields a new MapView, and the bindings keyed on it are rebuilt too.
    val mapView = remember(context) { createMapView(context) }
    // These state holders let the long-lived marker and overlay callbacks reach the newest lambdas
    // without recreating the bindings.
    val currentOnPinTapped by rememberUpdatedState(onPinTapped)
    val currentOnMapTapped by rememberUpdatedState(onMapTapped)
    // Stable callback handed to markers; always forwards to the latest onPinTapped.
    val dispatchPinTapped = remember { { id: String -> currentOnPinTapped(id) } }
    val selectedTint = MaterialTheme.colorScheme.primary.toArgb()
    // The map-tap lambda reads currentOnMapTapped at tap time, so a null callback simply makes
    // taps do nothing.
    val bindings = remember(mapView) {
        createBindings(mapView) { currentOnMapTapped?.invoke() }
    }

    DisposableEffect(lifecycleOwner, mapView, bindings) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        // Brings the map in line with the owner's current state at once; an owner that is not yet
        // resumed leaves the map paused.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mapView.onResume()
        } else {
            mapView.onPause()
        }

        // The map is paused and its bindings and overlays cleared before the view leaves its
        // parent; onDetach runs last.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            mapView.onPause()
            bindings.clear()
            mapView.overlays.clear()
            (mapView.parent as? ViewGroup)?.removeView(mapView)
            mapView.onDetach()
        }
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier.fillMaxSize().clipToBounds(),
        update = { map ->
            bindings.syncPins(pins, selectedListingId, selectedTint, dispatchPinTapped)
            if (!bindings.hasInitialCameraPosition) {
                pins.firstOrNull()?.point?.let { point ->
                    map.apply {
                        controller.setZoom(DEFAULT_ZOOM)
                        controller.setCenter(point)
                    }
                    bindings.lastFocusKey = pins.first().id
                    bindings.hasInitialCameraPosition = true
                }
            }
            if (bindings.markersChanged) {
                map.invalidate()
                bindings.markersChanged = false
            }
        }
    )

    // Keyed on the pin too, so a pin that arrives after its id was selected is still animated to.
    LaunchedEffect(selectedListingId, selectedPin) {
        // Forgetting the last animated id means that selecting the same listing again animates
        // once more.
        if (selectedListingId == null) {
            bindings.lastAnimatedSelectionId = null
            return@LaunchedEffect
        }

        val pin = selectedPin ?: return@LaunchedEffect
        // A new pin object with the same id re-runs this effect, but this check stops a second
        // animation.
        if (bindings.lastAnimatedSelectionId == pin.id) {
            return@LaunchedEffect
        }
        // If the camera already sits on the pin at SELECTED_ZOOM, the selection is recorded
        // without moving the map.
        if (bindings.isCameraAt(pin.point, SELECTED_ZOOM)) {
            bindings.lastAnimatedSelectionId = pin.id
            bindings.lastFocusKey = pin.id
            return@LaunchedEffect
        }

        // Pans and zooms to level 16 over 800 ms; the ids are recorded right after starting, not
        // when the animation finishes.
        mapView.controller.animateTo(pin.point, SELECTED_ZOOM, SELECTION_ANIMATION_MS)
        bindings.lastAnimatedSelectionId = pin.id
        bindings.lastFocusKey = pin.id
    }
}

private fun createMapView(context: Context): MapView {
    return MapView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Starts at DEFAULT_ZOOM 13 with MAPNIK tiles and pinch zoom until a pin sets the camera.
        overScrollMode = View.OVER_SCROLL_NEVER
        clipChildren = true
        clipToPadding = true
        setTileSource(TileSourceFactory.MAPNIK)
        setMultiTouchControls(true)
        controller.setZoom(DEFAULT_ZOOM)
    }
}

private fun createBindings(
    mapView: MapView,
    onMapTapped: () -> Unit
): OsmMapBindings {
    val tapOverlay = MapEventsOverlay(
        object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint): Boolean {
                // Returns false, reporting the tap as not handled.
                onMapTapped()
                return false
            }

            override fun longPressHelper(p: GeoPoint): Boolean = false
        }
    )
    // Inserted at index 0, so it sits below any overlays added later.
    mapView.overlays.add(0, tapOverlay)

    return OsmMapBindings(
        mapView,
        tapOverlay,
        defaultMarkerDrawable(mapView),
        HashMap()
    )
}

// Takes osmdroid's default marker icon from a throwaway marker.
private fun defaultMarkerDrawable(mapView: MapView): Drawable? {
    val placeholder = Marker(mapView)
    val icon = placeholder.icon
    // remove is called even though this marker was never added to the map's overlays.
    placeholder.remove(mapView)
    return icon
}
