package org.zenvovan.messenger.core.network

import java.util.Properties

/** Class-path resource that holds the bundled profile's label, apiBaseUrl and wsUrl. */
private const val BUNDLED_NODE_RESOURCE = "/shared-node.properties"

/**
 * Shared Node profiles bundled with the app.
 */
object SharedNodeConfig {
    /**
     * The one profile from [BUNDLED_NODE_RESOURCE]; empty when that resource is missing.
     */
    val bundledNodes: List<SharedNodeConnectionProfile> = listOfNotNull(loadBundledNode())

    private fun loadBundledNode(): SharedNodeConnectionProfile? {
        val properties = Properties()
        SharedNodeConfig::class.java.getResourceAsStream(BUNDLED_NODE_RESOURCE)?.use(properties::load) ?: return null
        return SharedNodeConnectionProfile(
            label = properties.getProperty("label", "Shared node"),
            apiBaseUrl = requireNotNull(properties.getProperty("apiBaseUrl")) { "$BUNDLED_NODE_RESOURCE lacks apiBaseUrl" },
            wsUrl = requireNotNull(properties.getProperty("wsUrl")) { "$BUNDLED_NODE_RESOURCE lacks wsUrl" },
        )
    }
}
