/*
 * Turns a chosen theme into the app's Compose theme. omegaColors maps each variant to a full
 * OmegaColorScheme, and OmegaTheme feeds those colours into a Material dark or light colour
 * scheme, picks typography, and exposes both the colour set and a theme spec through composition
 * locals. The ThemeManager overload observes the active theme, converts its ThemeId to a variant
 * and delegates to the variant overload, so the UI recomposes whenever the manager's theme
 * changes. Without a manager, the spec is built from the variant's default manifest.
 */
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
 * Static local with no usable default: reading it from a composable not wrapped in OmegaTheme
 * throws through error(). Because it is static, a new value recomposes the whole provided subtree
 * rather than only the readers.
 */
val LocalOmegaThemeSpec: ProvidableCompositionLocal<OmegaThemeSpec> = staticCompositionLocalOf {
    error("Omega theme not provided.")
}

/**
 * Pure lookup with no state. The when expression has no else branch, so a new variant fails to
 * compile until it gets a branch here, in isDarkVariant and in both ThemeId mappings.
 */
fun omegaColors(variant: OmegaThemeVariant): OmegaColorScheme =
    when (variant) {
        OmegaThemeVariant.Default -> OmegaColorScheme(
            bg = LightBg,
            surface = LightSurface,
            surface2 = LightSurface2,
            surface3 = LightSurface3,
            border = LightBorder,
            borderStrong = LightBorderStrong,
            text = LightText,
            textMuted = LightTextMuted,
            textDim = LightTextDim,
            accent = LightAccent,
            accentFg = LightAccentFg,
            accentSoft = LightAccentSoft,
            danger = LightDanger,
            warn = LightWarn,
            link = LightLink,
            chip = LightChip,
            navBg = LightNavBg,
            navActive = LightNavActive,
            navInactive = LightNavInactive,
        )
        // Both border and borderStrong use DarkSurface3, so the two outline roles look the same in
        // this variant.
        OmegaThemeVariant.Dark -> OmegaColorScheme(
            bg = DarkBg,
            surface = DarkSurface,
            surface2 = DarkSurface2,
            surface3 = DarkSurface3,
            border = DarkSurface3,
            borderStrong = DarkSurface3,
            text = DarkText,
            textMuted = DarkTextMuted,
            textDim = DarkTextDim,
            accent = DarkAccent,
            accentFg = DarkAccentFg,
            accentSoft = DarkAccentSoft,
            danger = DarkDanger,
            warn = DarkWarn,
            link = DarkLink,
            chip = DarkChip,
            navBg = DarkNavBg,
            navActive = DarkNavActive,
            navInactive = DarkNavInactive,
        )
        // Reuses the Dark text, danger, warn, link, chip and accentSoft colours. Only the
        // backgrounds, accent and nav colours differ, and navBg is AmoledSurface.
        OmegaThemeVariant.Amoled -> OmegaColorScheme(
            bg = AmoledBg,
            surface = AmoledSurface,
            surface2 = AmoledSurface2,
            surface3 = AmoledSurface3,
            border = AmoledSurface3,
            borderStrong = AmoledSurface3,
            text = DarkText,
            textMuted = DarkTextMuted,
            textDim = DarkTextDim,
            accent = AmoledAccent,
            accentFg = AmoledAccentFg,
            accentSoft = DarkAccentSoft,
            danger = DarkDanger,
            warn = DarkWarn,
            link = DarkLink,
            chip = DarkChip,
            navBg = AmoledSurface,
            navActive = AmoledNavActive,
            navInactive = AmoledNavInactive,
        )
        // accentSoft, chip and navBg reuse surface shades instead of having colours of their own.
        OmegaThemeVariant.Matrix -> OmegaColorScheme(
            bg = MatrixBg,
            surface = MatrixSurface,
            surface2 = MatrixSurface2,
            surface3 = MatrixSurface3,
            border = MatrixSurface3,
            borderStrong = MatrixSurface3,
            text = MatrixText,
            textMuted = MatrixTextMuted,
            textDim = MatrixTextDim,
            accent = MatrixAccent,
            accentFg = MatrixAccentFg,
            accentSoft = MatrixSurface2,
            danger = MatrixDanger,
            warn = MatrixWarn,
            link = MatrixLink,
            chip = MatrixSurface2,
            navBg = MatrixSurface,
            navActive = MatrixNavActive,
            navInactive = MatrixNavInactive,
        )
        // Every surface, border, accentSoft, chip and navBg role is PrivacySurface, and link and
        // navActive both use PrivacyAccent. The result is a nearly flat palette, with danger and
        // warn taken from Dark.
        OmegaThemeVariant.Privacy -> OmegaColorScheme(
            bg = PrivacyBg,
            surface = PrivacySurface,
            surface2 = PrivacySurface,
            surface3 = PrivacySurface,
            border = PrivacySurface,
            borderStrong = PrivacySurface,
            text = PrivacyText,
            textMuted = PrivacyTextMuted,
            textDim = PrivacyTextDim,
            accent = PrivacyAccent,
            accentFg = PrivacyAccentFg,
            accentSoft = PrivacySurface,
            danger = DarkDanger,
            warn = DarkWarn,
            link = PrivacyAccent,
            chip = PrivacySurface,
            navBg = PrivacySurface,
            navActive = PrivacyAccent,
            navInactive = PrivacyTextDim,
        )
        // The only dark variant that sets a distinct Crimson value for every role, including both
        // border roles.
        OmegaThemeVariant.Crimson -> OmegaColorScheme(
            bg = CrimsonBg,
            surface = CrimsonSurface,
            surface2 = CrimsonSurface2,
            surface3 = CrimsonSurface3,
            border = CrimsonBorder,
            borderStrong = CrimsonBorderStrong,
            text = CrimsonText,
            textMuted = CrimsonTextMuted,
            textDim = CrimsonTextDim,
            accent = CrimsonAccent,
            accentFg = CrimsonAccentFg,
            accentSoft = CrimsonAccentSoft,
            danger = CrimsonDanger,
            warn = CrimsonWarn,
            link = CrimsonLink,
            chip = CrimsonChip,
            navBg = CrimsonNavBg,
            navActive = CrimsonNavActive,
            navInactive = CrimsonNavInactive,
        )
    }

@Composable
fun OmegaTheme(
    themeManager: ThemeManager,
    content: @Composable () -> Unit,
) {
    // activeTheme is read with its current value straight away. Collection pauses while the
    // lifecycle is below STARTED, so theme changes in that state are only seen on return.
    val theme by themeManager.activeTheme.collectAsStateWithLifecycle()
    // The manager's spec is passed through as-is, so defaultThemeSpec is never used on this path.
    // The variant comes from that spec's id, which keeps colours and spec in step.
    OmegaTheme(
        variant = theme.id.toOmegaVariant(),
        themeSpec = theme,
        content = content,
    )
}

/**
 * Both parameters have defaults, so calling OmegaTheme { } yields the light Default theme with a
 * spec built from its default manifest.
 */
@Composable
fun OmegaTheme(
    variant: OmegaThemeVariant = OmegaThemeVariant.Default,
    themeSpec: OmegaThemeSpec = variant.defaultThemeSpec(),
    content: @Composable () -> Unit,
) {
    val colors = omegaColors(variant)
    val isDark = variant.isDarkVariant()

    // Both branches set identical roles; only the base builder changes, and it decides the
    // Material roles not listed here. accentFg is reused for onPrimary, onSecondary and onError.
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

    // Only Matrix gets omegaTypography(matrixMode = true); every other variant shares the
    // omegaTypography value.
    val typography = if (variant == OmegaThemeVariant.Matrix) {
        omegaTypography(matrixMode = true)
    } else {
        omegaTypography
    }

    // The Omega colours and spec are provided around MaterialTheme, so content can read both them
    // and the Material theme.
    CompositionLocalProvider(
        LocalOmegaColors provides colors,
        LocalOmegaThemeSpec provides themeSpec,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = OmegaShapes,
            typography = typography,
            content = content,
        )
    }
}

/**
 * Default is the only light variant. This result picks the Material scheme builder and also sets
 * dark in defaultThemeSpec.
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
 * Must stay one-to-one and the inverse of toThemeId. Otherwise a spec's id could map to another
 * variant than the one its defaults came from.
 */
private fun ThemeId.toOmegaVariant(): OmegaThemeVariant = when (this) {
    ThemeId.Default -> OmegaThemeVariant.Default
    ThemeId.Dark -> OmegaThemeVariant.Dark
    ThemeId.Amoled -> OmegaThemeVariant.Amoled
    ThemeId.Matrix -> OmegaThemeVariant.Matrix
    ThemeId.Privacy -> OmegaThemeVariant.Privacy
    ThemeId.Crimson -> OmegaThemeVariant.Crimson
}

/**
 * Used only by defaultThemeSpec to look up the manifest for a variant.
 */
private fun OmegaThemeVariant.toThemeId(): ThemeId = when (this) {
    OmegaThemeVariant.Default -> ThemeId.Default
    OmegaThemeVariant.Dark -> ThemeId.Dark
    OmegaThemeVariant.Amoled -> ThemeId.Amoled
    OmegaThemeVariant.Matrix -> ThemeId.Matrix
    OmegaThemeVariant.Privacy -> ThemeId.Privacy
    OmegaThemeVariant.Crimson -> ThemeId.Crimson
}

/**
 * dark comes from isDarkVariant, so the spec agrees with the colour scheme chosen for the same
 * variant.
 */
private fun OmegaThemeVariant.defaultThemeSpec(): OmegaThemeSpec {
    // id and name are copied from the manifest rather than set per variant, so they match what
    // ThemeManifest.default returns for that ThemeId.
    val manifest = ThemeManifest.default(toThemeId())
    return OmegaThemeSpec(
        id = manifest.id,
        name = manifest.name,
        dark = isDarkVariant(),
        manifest = manifest,
    )
}
