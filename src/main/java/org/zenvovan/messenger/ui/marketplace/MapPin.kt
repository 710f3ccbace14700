/*
 * One osmdroid map marker's id, title, optional snippet and position.
 */
package org.zenvovan.messenger.ui.marketplace

import org.osmdroid.util.GeoPoint

data class MapPin(
    val id: String,
    val title: String,
    val snippet: String?,
    val point: GeoPoint,
)
