package org.zenvovan.messenger.ui.dm

import org.zenvovan.messenger.ui.navigation.RootDestination

/**
 * Semantic DM destination that lets callers select a specific tab at navigation time.
 *
 * [routeValue] is the stable nav-arg string; [index] is the tab position.
 */
enum class DmTab(val index: Int, val title: String, val routeValue: String) {
    Inbox(index = 0, title = "Inbox", routeValue = "inbox"),
    Outbox(index = 1, title = "Outbox", routeValue = "outbox"),
    Compose(index = 2, title = "Compose", routeValue = "compose"),
    ;

    companion object {
        /**
         * Unknown indices fall back to Inbox instead of throwing, e.g. 7 gives Inbox.
         */
        fun fromIndex(index: Int): DmTab = entries.firstOrNull { it.index == index } ?: Inbox

        fun fromRouteValue(value: String?): DmTab {
            // Trimming and lowercasing let " Outbox " match Outbox; null or unknown values give
            // Inbox.
            val normalized = value?.trim()?.lowercase() ?: return Inbox
            return entries.firstOrNull { it.routeValue == normalized } ?: Inbox
        }
    }
}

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
