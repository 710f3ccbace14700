package org.zenvovan.messenger.ui.dm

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
