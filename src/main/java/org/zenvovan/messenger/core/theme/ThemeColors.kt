/*
 * Holds a theme's color palette as hex strings that kotlinx.serialization can encode and decode,
 * with every field defaulting to a built-in light palette.
 */
package org.zenvovan.messenger.core.theme

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ThemeColors(
    // Base surfaces
    val background:   String = "#F4F1EC",
    val surface:      String = "#FFFFFF",
    val primary:      String = "#2F8F7C",
    val secondary:    String = "#6B6459",

    // Text
    @SerialName("text_primary")
    val textPrimary:  String = "#1A1714",
    @SerialName("text_secondary")
    val textSecondary: String = "#6B6459",

    // Accent / semantic
    val accent:       String = "#2F8F7C",
    val error:        String = "#C24A3C",
    val success:      String = "#2F6B3B",
    val warning:      String = "#C88A2A",
    val divider:      String = "#E6E0D5",

    // Inputs
    @SerialName("input_background")
    val inputBackground: String = "#F0ECE5",

    // Message bubbles
    @SerialName("message_in")
    val messageIn:    String = "#D8EBE5",
    @SerialName("message_out")
    val messageOut:   String = "#EFE9DD",

    // Marketplace / feature highlights
    val marketplace:  String = "#F5E6CF",
    val trollbox:     String = "#E8E0C8",
    val room:         String = "#E3EFE8"
)
