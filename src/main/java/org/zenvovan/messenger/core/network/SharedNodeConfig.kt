package org.zenvovan.messenger.core.network

/**
 * Hardcoded shared Node profiles.
 */
object SharedNodeConfig {
    /**
     * Empty, so there is no bundled profile to offer or select.
     */
    val bundledNodes: List<SharedNodeConnectionProfile> = emptyList()
}
