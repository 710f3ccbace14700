package org.zenvovan.messenger.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the currently selected shared Node profile, or null if none is selected.
 */
@Singleton
class SharedNodeConfigHolder @Inject constructor() {

    private val _active = MutableStateFlow<SharedNodeConnectionProfile?>(null)
    /**
     * Read-only view that starts with the first bundled profile, or null when none is bundled.
     * Only select and clear change it.
     */
    val active: StateFlow<SharedNodeConnectionProfile?> = _active.asStateFlow()

    init {
        SharedNodeConfig.bundledNodes.firstOrNull()?.let(::select)
    }

    fun select(profile: SharedNodeConnectionProfile) {
        // Reselecting an equal profile emits nothing, because StateFlow skips equal values.
        _active.value = profile
    }

    fun clear() {
        _active.value = null
    }
}
