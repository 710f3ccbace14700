/*
 * Exposes the Omega color scheme to composables; reading it without a provider throws.
 */
package org.zenvovan.messenger.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalOmegaColors = staticCompositionLocalOf<OmegaColorScheme> {
    error("Omega colors not provided.")
}
