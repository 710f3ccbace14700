/*
 * A seller-given place label, optionally with a coordinate.
 */
package org.zenvovan.messenger.ui.marketplace

data class ListingLocation(
    val label: String,
    val coordinate: ListingCoordinate? = null,
) {
    init {
        // Blank labels throw IllegalArgumentException.
        require(label.isNotBlank())
    }
}
