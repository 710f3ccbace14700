package org.zenvovan.messenger.core.theme

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Typography configuration.
 *
 * Holds font family, sizes, weight, and the optional monospace override.
 */
@Serializable
data class ThemeTypography(
    @SerialName("font_family") val fontFamily: String = "system",
    @SerialName("font_size_small") val fontSizeSmall: Int = 12,
    @SerialName("font_size_medium") val fontSizeMedium: Int = 14,
    @SerialName("font_size_large") val fontSizeLarge: Int = 18,
    @SerialName("font_size_chat") val fontSizeChat: Int = 15,
    @SerialName("font_weight") val fontWeight: String = "normal",
    val monospace: Boolean = false,
)
