/*
 * Serializable description of a theme that pairs a ThemeId and display name with its colors,
 * typography, icons and UI settings. The companion builds a starter manifest for any ThemeId from
 * default-constructed parts.
 */
package org.zenvovan.messenger.core.theme

import kotlinx.serialization.Serializable

@Serializable
data class ThemeManifest(
    val id: ThemeId,
    val name: String,
    val version: Int,
    val author: String = "Omega",
    val type: String = "system",
    val colors: ThemeColors,
    val typography: ThemeTypography,
    val icons: ThemeIcons = ThemeIcons(),
    val ui: ThemeUi
) {
    companion object {
        fun default(id: ThemeId = ThemeId.Default): ThemeManifest {
            // This when has no else branch, so adding a ThemeId value stops it compiling until
            // that value gets a display name here.
            val name = when (id) {
                ThemeId.Default -> "Default"
                ThemeId.Dark -> "Dark"
                ThemeId.Amoled -> "AMOLED"
                ThemeId.Matrix -> "Matrix"
                ThemeId.Privacy -> "Privacy"
                ThemeId.Crimson -> "Crimson"
            }
            // Version is fixed at 1, while author, type and icons take their declared defaults.
            return ThemeManifest(
                id = id,
                name = name,
                version = 1,
                colors = ThemeColors(),
                typography = ThemeTypography(),
                ui = ThemeUi()
            )
        }
    }
}
