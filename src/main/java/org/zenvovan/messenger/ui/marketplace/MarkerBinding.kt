/*
 * Keeps an osmdroid Marker with its click relay, plus mutable nullable lastPin and lastSelected.
 */
package org.zenvovan.messenger.ui.marketplace

import org.osmdroid.views.overlay.Marker

internal class MarkerBinding(
    val marker: Marker,
    val clickRelay: MarkerClickRelay,
    var lastPin: MapPin?,
    var lastSelected: Boolean?,
)
