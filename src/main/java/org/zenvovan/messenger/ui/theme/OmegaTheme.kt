package org.zenvovan.messenger.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.zenvovan.messenger.core.theme.OmegaThemeSpec
import org.zenvovan.messenger.core.theme.ThemeId
import org.zenvovan.messenger.core.theme.ThemeManager
import org.zenvovan.messenger.core.theme.ThemeManifest

/**
 * Reading this outside an OmegaTheme call throws at once instead of falling back to a silent
 * default. Being static, a new spec recomposes the whole provided subtree rather than tracking
 * individual readers.
 */
val LocalOmegaThemeSpec: ProvidableCompositionLocal<OmegaThemeSpec> = staticCompositionLocalOf {
    error("Omega theme not provided.")
}

/**
 * The when is exhaustive. A new OmegaThemeVariant will not compile until it gets a branch here and
 * in the mappings below.
 */
fun omegaColors(variant: OmegaThemeVariant): OmegaColorScheme =
    when (variant) {
        OmegaThemeVariant.Default -> OmegaColorScheme(
            bg = lightBg,
            surface = lightSurface,
            surface2 = lightSurface2,
            surface3 = lightSurface3,
            border = lightBorder,
            borderStrong = lightBorderStrong,
            text = lightText,
            textMuted = lightTextMuted,
            textDim = lightTextDim,
            accent = lightAccent,
            accentFg = lightAccentFg,
            accentSoft = lightAccentSoft,
            danger = lightDanger,
            warn = lightWarn,
            link = lightLink,
            chip = lightChip,
            navBg = lightNavBg,
            navActive = lightNavActive,
            navInactive = lightNavInactive,
        )
        // Dark, Amoled and Matrix pass surface3 as both border and borderStrong, so outline and
        // outlineVariant end up equal.
        OmegaThemeVariant.Dark -> OmegaColorScheme(
            bg = darkBg,
            surface = darkSurface,
            surface2 = darkSurface2,
            surface3 = darkSurface3,
            border = darkSurface3,
            borderStrong = darkSurface3,
            text = darkText,
            textMuted = darkTextMuted,
            textDim = darkTextDim,
            accent = darkAccent,
            accentFg = darkAccentFg,
            accentSoft = darkAccentSoft,
            danger = darkDanger,
            warn = darkWarn,
            link = darkLink,
            chip = darkChip,
            navBg = darkNavBg,
            navActive = darkNavActive,
            navInactive = darkNavInactive,
        )
        OmegaThemeVariant.Amoled -> OmegaColorScheme(
            bg = amoledBg,
            surface = amoledSurface,
            surface2 = amoledSurface2,
            surface3 = amoledSurface3,
            border = amoledSurface3,
            borderStrong = amoledSurface3,
            text = darkText,
            textMuted = darkTextMuted,
            textDim = darkTextDim,
            accent = amoledAccent,
            accentFg = amoledAccentFg,
            accentSoft = darkAccentSoft,
            danger = darkDanger,
            warn = darkWarn,
            link = darkLink,
            chip = darkChip,
            navBg = amoledSurface,
            navActive = amoledNavActive,
            navInactive = amoledNavInactive,
        )
        OmegaThemeVariant.Matrix -> OmegaColorScheme(
            bg = matrixBg,
            surface = matrixSurface,
            surface2 = matrixSurface2,
            surface3 = matrixSurface3,
            border = matrixSurface3,
            borderStrong = matrixSurface3,
            text = matrixText,
            textMuted = matrixTextMuted,
            textDim = matrixTextDim,
            accent = matrixAccent,
            accentFg = matrixAccentFg,
            accentSoft = matrixSurface2,
            danger = matrixDanger,
            warn = matrixWarn,
            link = matrixLink,
            chip = matrixSurface2,
            navBg = matrixSurface,
            navActive = matrixNavActive,
            navInactive = matrixNavInactive,
        )
        // Privacy maps every surface, border, chip and nav background to one colour, so layers
        // cannot be told apart by tone in this variant.
        OmegaThemeVariant.Privacy -> OmegaColorScheme(
            bg = privacyBg,
            surface = privacySurface,
            surface2 = privacySurface,
            surface3 = privacySurface,
            border = privacySurface,
            borderStrong = privacySurface,
            text = privacyText,
            textMuted = privacyTextMuted,
            textDim = privacyTextDim,
            accent = privacyAccent,
            accentFg = privacyAccentFg,
            accentSoft = privacySurface,
            danger = darkDanger,
            warn = darkWarn,
            link = privacyAccent,
            chip = privacySurface,
            navBg = privacySurface,
            navActive = privacyAccent,
            navInactive = privacyTextDim,
        )
        OmegaThemeVariant.Crimson -> OmegaColorScheme(
            bg = crimsonBg,
            surface = crimsonSurface,
            surface2 = crimsonSurface2,
            surface3 = crimsonSurface3,
            border = crimsonBorder,
            borderStrong = crimsonBorderStrong,
            text = crimsonText,
            textMuted = crimsonTextMuted,
            textDim = crimsonTextDim,
            accent = crimsonAccent,
            accentFg = crimsonAccentFg,
            accentSoft = crimsonAccentSoft,
            danger = crimsonDanger,
            warn = crimsonWarn,
            link = crimsonLink,
            chip = crimsonChip,
            navBg = crimsonNavBg,
            navActive = crimsonNavActive,
            navInactive = crimsonNavInactive,
        )
    }

@Composable
fun OmegaTheme(
    themeManager: ThemeManager,
    content: @Composable () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED. Each new active theme recomposes
    // with its mapped variant and spec.
    val theme by themeManager.activeTheme.collectAsStateWithLifecycle()
    OmegaTheme(
        variant = theme.id.toOmegaVariant(),
        themeSpec = theme,
        content = content,
    )
}

@Composable
fun OmegaTheme(
    variant: OmegaThemeVariant = OmegaThemeVariant.Default,
    themeSpec: OmegaThemeSpec = variant.defaultThemeSpec(),
    content: @Composable () -> Unit,
) {
    val colors = omegaColors(variant)
    val isDark = variant.isDarkVariant()

    // onSecondary and onError both reuse accentFg, so text on link-coloured and danger-coloured
    // fills uses the accent foreground.
    val colorScheme = if (isDark) {
        darkColorScheme(
            primary = colors.accent,
            onPrimary = colors.accentFg,
            primaryContainer = colors.accentSoft,
            secondary = colors.link,
            onSecondary = colors.accentFg,
            background = colors.bg,
            onBackground = colors.text,
            surface = colors.surface,
            onSurface = colors.text,
            surfaceVariant = colors.surface2,
            error = colors.danger,
            onError = colors.accentFg,
            outline = colors.border,
            outlineVariant = colors.borderStrong,
        )
    } else {
        lightColorScheme(
            primary = colors.accent,
            onPrimary = colors.accentFg,
            primaryContainer = colors.accentSoft,
            secondary = colors.link,
            onSecondary = colors.accentFg,
            background = colors.bg,
            onBackground = colors.text,
            surface = colors.surface,
            onSurface = colors.text,
            surfaceVariant = colors.surface2,
            error = colors.danger,
            onError = colors.accentFg,
            outline = colors.border,
            outlineVariant = colors.borderStrong,
        )
    }

    // Matrix is the only variant with its own typography; all the others share omegaTypography.
    val typography = if (variant == OmegaThemeVariant.Matrix) {
        omegaTypography(matrixMode = true)
    } else {
        omegaTypography
    }

    // Both locals are provided around MaterialTheme, so content sees the Omega colours, the spec
    // and the Material theme together.
    CompositionLocalProvider(
        LocalOmegaColors provides colors,
        LocalOmegaThemeSpec provides themeSpec,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = omegaShapes,
            typography = typography,
            content = content,
        )
    }
}

/**
 * Only Default is light. This choice also picks darkColorScheme or lightColorScheme, which fills
 * every Material role not set below from the dark or light baseline.
 */
private fun OmegaThemeVariant.isDarkVariant(): Boolean = when (this) {
    OmegaThemeVariant.Default -> false
    OmegaThemeVariant.Dark -> true
    OmegaThemeVariant.Amoled -> true
    OmegaThemeVariant.Matrix -> true
    OmegaThemeVariant.Privacy -> true
    OmegaThemeVariant.Crimson -> true
}

/**
 * This mapping and toThemeId must stay exact inverses. Otherwise a variant's default spec would
 * carry a manifest for another theme.
 */
private fun ThemeId.toOmegaVariant(): OmegaThemeVariant = when (this) {
    ThemeId.Default -> OmegaThemeVariant.Default
    ThemeId.Dark -> OmegaThemeVariant.Dark
    ThemeId.Amoled -> OmegaThemeVariant.Amoled
    ThemeId.Matrix -> OmegaThemeVariant.Matrix
    ThemeId.Privacy -> OmegaThemeVariant.Privacy
    ThemeId.Crimson -> OmegaThemeVariant.Crimson
}

private fun OmegaThemeVariant.toThemeId(): ThemeId = when (this) {
    OmegaThemeVariant.Default -> ThemeId.Default
    OmegaThemeVariant.Dark -> ThemeId.Dark
    OmegaThemeVariant.Amoled -> ThemeId.Amoled
    OmegaThemeVariant.Matrix -> ThemeId.Matrix
    OmegaThemeVariant.Privacy -> ThemeId.Privacy
    OmegaThemeVariant.Crimson -> ThemeId.Crimson
}

/**
 * isDark comes from isDarkVariant, so the spec agrees with the colour scheme chosen for the same
 * variant.
 */
private fun OmegaThemeVariant.defaultThemeSpec(): OmegaThemeSpec {
    val manifest = ThemeManifest.default(toThemeId())
    return OmegaThemeSpec(
        id = manifest.id,
        name = manifest.name,
        isDark = isDarkVariant(),
        manifest = manifest,
    )
}
