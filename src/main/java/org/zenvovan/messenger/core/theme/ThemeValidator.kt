/*
 * Checks a theme manifest with require calls, throwing IllegalArgumentException at the first rule
 * that fails.
 */
package org.zenvovan.messenger.core.theme

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ThemeValidator @Inject constructor() {

    fun validate(manifest: ThemeManifest) {
        require(manifest.version > 0) { "Theme version must be positive." }
        require(manifest.name.isNotBlank()) { "Theme name is required." }
        // Any string starting with "#" passes, e.g. "#fff" or "#000000".
        require(manifest.colors.background.startsWith("#")) { "Background color must be hex." }
        require(manifest.typography.fontSizeMedium > 0) { "Font size must be positive." }
    }
}
