/*
 * Maps an incoming deep link to a navigation route string, or to null when the link is not for
 * this app or names no known screen. parseAppDestination only unpacks the Uri, and
 * parseAppDestinationParts does the matching on plain values.
 */
package org.zenvovan.messenger.ui.navigation

import android.net.Uri
import java.util.Locale
import org.zenvovan.messenger.ui.dm.DmTab
import org.zenvovan.messenger.ui.dm.dmRoute

private const val APP_DEEP_LINK_SCHEME = "omega"

private const val APP_DEEP_LINK_HOST = "app"

internal fun parseAppDestination(uri: Uri?): String? {
    uri ?: return null
    return parseAppDestinationParts(
        scheme = uri.scheme,
        host = uri.host,
        pathSegments = uri.pathSegments,
        dmTab = uri.getQueryParameter("tab"),
    )
}

internal fun parseAppDestinationParts(
    scheme: String?,
    host: String?,
    pathSegments: List<String>,
    dmTab: String?,
): String? {
    if (!scheme.equals(APP_DEEP_LINK_SCHEME, ignoreCase = true)) {
        return null
    }
    if (!host.equals(APP_DEEP_LINK_HOST, ignoreCase = true)) {
        return null
    }

    val segments = pathSegments
        .filter(String::isNotBlank)
        .map { segment -> segment.lowercase(Locale.ROOT) }
    if (segments.isEmpty()) {
        return RootDestination.startDestination.route
    }
    // Only single-segment paths map to a destination.
    val destination = segments.singleOrNull() ?: return null

    // Settings is matched even though it is not a root tab. A dm path passes its tab query through
    // DmTab.fromRouteValue.
    return when (destination) {
        AppDestination.Settings -> AppDestination.Settings
        RootDestination.Dm.route -> dmRoute(DmTab.fromRouteValue(dmTab))
        else -> RootDestination.entries.firstOrNull { it.route == destination }?.route
    }
}
