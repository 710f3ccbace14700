/*
 * Holds the active theme spec in a StateFlow and remembers the chosen theme id in private
 * preferences. At construction the flow starts from the default manifest for the saved id, without
 * reading the repository. applyTheme loads through the repository, materializes with the engine,
 * publishes the result, then saves the id. resetToDefault publishes the prebuilt default and
 * clears the saved id.
 */
package org.zenvovan.messenger.core.theme

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class OmegaThemeManager @Inject constructor(
    private val repository: ThemeRepository,
    private val engine: ThemeEngine,
    @ApplicationContext private val context: Context
) : ThemeManager {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    private val defaultTheme: OmegaThemeSpec = engine.materialize(ThemeManifest.default())

    /**
     * Must stay below prefs, since savedThemeId reads it while this property initializes.
     */
    private val _activeTheme = MutableStateFlow(engine.materialize(ThemeManifest.default(savedThemeId())))
    override val activeTheme: StateFlow<OmegaThemeSpec> = _activeTheme.asStateFlow()

    private fun savedThemeId(): ThemeId {
        val name = prefs.getString(KEY_THEME_ID, null) ?: return ThemeId.Default
        // A stored name that matches no entry falls back to Default.
        return ThemeId.entries.find { it.name == name } ?: ThemeId.Default
    }

    override suspend fun loadTheme(themeId: ThemeId): OmegaThemeSpec =
        engine.materialize(repository.loadTheme(themeId))

    override suspend fun applyTheme(themeId: ThemeId) {
        // If loading throws, the id is never saved.
        _activeTheme.value = loadTheme(themeId)
        prefs.edit { putString(KEY_THEME_ID, themeId.name) }
    }

    override fun getCurrentTheme(): OmegaThemeSpec =
        _activeTheme.value

    override suspend fun listAvailableThemes(): List<ThemeManifest> =
        repository.listAvailableThemes()

    override suspend fun resetToDefault() {
        // Reuses the spec that was materialized once at construction.
        _activeTheme.value = defaultTheme
        prefs.edit { remove(KEY_THEME_ID) }
    }

    private companion object {
        const val PREFS_FILE = "omega_ui_prefs"
        const val KEY_THEME_ID = "theme_id"
    }
}
