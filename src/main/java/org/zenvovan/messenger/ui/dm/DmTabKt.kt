@file:JvmName("DmTabKt")

package org.zenvovan.messenger.ui.dm

import org.zenvovan.messenger.ui.navigation.RootDestination

internal const val DM_TAB_NAV_ARG = "tab"

/**
 * The tab argument is optional here, so the bare route that dmRoute returns for Inbox also
 * matches.
 */
internal val DM_ROUTE_PATTERN: String = "${RootDestination.Dm.route}?tab={$DM_TAB_NAV_ARG}"

/**
 * Returns the navigation route for [tab].
 *
 * For [DmTab.Inbox] (the default) returns the bare route. For all other tabs appends the tab nav arg.
 */
fun dmRoute(tab: DmTab = DmTab.Inbox): String =
    if (tab == DmTab.Inbox) RootDestination.Dm.route
    else "${RootDestination.Dm.route}?$DM_TAB_NAV_ARG=${tab.routeValue}"
