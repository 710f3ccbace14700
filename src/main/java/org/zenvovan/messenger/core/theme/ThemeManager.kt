package org.zenvovan.messenger.core.theme

import kotlinx.coroutines.flow.StateFlow

/**
 * Manages the available themes and the active theme.
 */
interface ThemeManager {
    /**
     * Observe the currently active theme.
     */
    val activeTheme: StateFlow<OmegaThemeSpec>

    /**
     * Get the currently active theme synchronously.
     */
    fun getCurrentTheme(): OmegaThemeSpec

    /**
     * Load a theme.
     * @param themeId The theme to load
     * @return The loaded OmegaThemeSpec
     */
    suspend fun loadTheme(themeId: ThemeId): OmegaThemeSpec

    /**
     * List all available themes.
     */
    suspend fun listAvailableThemes(): List<ThemeManifest>

    /**
     * Set the active theme. Updates [activeTheme] StateFlow.
     */
    suspend fun applyTheme(themeId: ThemeId)

    /**
     * Reset to default theme.
     */
    suspend fun resetToDefault()
}
