/*
 * Suspending contract for listing all available theme manifests and loading one by its ThemeId.
 */
package org.zenvovan.messenger.core.theme

interface ThemeRepository {
    suspend fun listAvailableThemes(): List<ThemeManifest>
    suspend fun loadTheme(themeId: ThemeId): ThemeManifest
}
