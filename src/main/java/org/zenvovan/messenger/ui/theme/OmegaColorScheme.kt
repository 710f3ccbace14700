package org.zenvovan.messenger.ui.theme

import androidx.compose.ui.graphics.Color

/** Semantic color roles. */
data class OmegaColorScheme(
    val bg: Color,
    val surface: Color,
    val surface2: Color,
    val surface3: Color,
    val border: Color,
    val borderStrong: Color,
    val text: Color,
    val textMuted: Color,
    val textDim: Color,
    val accent: Color,
    val accentFg: Color,
    val accentSoft: Color,
    val danger: Color,
    val warn: Color,
    val link: Color,
    val chip: Color,
    val navBg: Color,
    val navActive: Color,
    val navInactive: Color,
)
