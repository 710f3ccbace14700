package org.zenvovan.messenger.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.zenvovan.messenger.R

/**
 * Inter, from res/font, in the three weights the app uses.
 */
val fontSans = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
)

/**
 * JetBrains Mono, from res/font, for addresses, amounts and other fixed-width text.
 */
val fontMono = FontFamily(
    Font(R.font.jetbrains_mono_regular, FontWeight.Normal),
    Font(R.font.jetbrains_mono_medium, FontWeight.Medium),
)

/**
 * Material3's default sizes with the app's fonts: headings SemiBold, titles and labels Medium,
 * body Normal. With [matrixMode] every style uses the mono family.
 */
fun omegaTypography(matrixMode: Boolean): Typography {
    val family = if (matrixMode) fontMono else fontSans
    val base = Typography()
    fun TextStyle.with(weight: FontWeight) = copy(fontFamily = family, fontWeight = weight)
    return Typography(
        displayLarge = base.displayLarge.with(FontWeight.SemiBold),
        displayMedium = base.displayMedium.with(FontWeight.SemiBold),
        displaySmall = base.displaySmall.with(FontWeight.SemiBold),
        headlineLarge = base.headlineLarge.with(FontWeight.SemiBold),
        headlineMedium = base.headlineMedium.with(FontWeight.SemiBold),
        headlineSmall = base.headlineSmall.with(FontWeight.SemiBold),
        titleLarge = base.titleLarge.with(FontWeight.Medium),
        titleMedium = base.titleMedium.with(FontWeight.Medium),
        titleSmall = base.titleSmall.with(FontWeight.Medium),
        bodyLarge = base.bodyLarge.with(FontWeight.Normal),
        bodyMedium = base.bodyMedium.with(FontWeight.Normal),
        bodySmall = base.bodySmall.with(FontWeight.Normal),
        labelLarge = base.labelLarge.with(FontWeight.Medium),
        labelMedium = base.labelMedium.with(FontWeight.Medium),
        labelSmall = base.labelSmall.with(FontWeight.Medium),
    )
}

/**
 * The typography of every variant but Matrix.
 */
val omegaTypography: Typography = omegaTypography(matrixMode = false)
