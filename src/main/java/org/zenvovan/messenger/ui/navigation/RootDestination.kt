/*
 * Lists the root tabs with their route keys and display labels, names Trollbox as the start tab,
 * and maps a full route string back to its tab.
 */
package org.zenvovan.messenger.ui.navigation

internal enum class RootDestination(
    val route: String,
    val label: String,
    val shortLabel: String,
) {
    Dm(route = "dm", label = "DM", shortLabel = "DM"),
    Hub(route = "hub", label = "HuB", shortLabel = "HuB"),
    Trollbox(route = "trollbox", label = "TrollBX", shortLabel = "TrollBX"),
    Browse(route = "browse", label = "BrowsE", shortLabel = "BrowsE"),
    Market(route = "market", label = "MarkeT", shortLabel = "MarkeT"),
    Wallet(route = "wallet", label = "WalleT", shortLabel = "WalleT"),
    ;

    companion object {
        val startDestination = Trollbox

        fun fromRoute(route: String?): RootDestination? {
            // Query, subpath and fragment are cut off first, so "dm?tab=x" resolves to Dm. A null
            // route gives null.
            val normalizedRoute = route?.substringBefore('?')?.substringBefore('/')?.substringBefore('#') ?: return null
            return entries.firstOrNull { it.route == normalizedRoute }
        }
    }
}
