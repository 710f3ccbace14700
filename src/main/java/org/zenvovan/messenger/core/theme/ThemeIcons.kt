package org.zenvovan.messenger.core.theme

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Icon configuration for the theme.
 */
@Serializable
data class ThemeIcons(
    @SerialName("icon_style")
    val iconStyle: String = "outline"
)
