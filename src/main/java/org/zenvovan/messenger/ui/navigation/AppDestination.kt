/*
 * Holds the settings route, which the deep-link parser accepts alongside the root tabs.
 */
package org.zenvovan.messenger.ui.navigation

internal object AppDestination {
    const val Settings = "settings"
}
