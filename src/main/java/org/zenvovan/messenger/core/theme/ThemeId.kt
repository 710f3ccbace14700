/*
 * Enumerates the selectable themes; each constant has a serialized name and an asset folder
 * string, and the two are the same lowercase text.
 */
package org.zenvovan.messenger.core.theme

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Available theme identifiers matching asset folder names. */
@Serializable
enum class ThemeId(val assetFolder: String) {
    /**
     * Default serializes as "default" and uses the "default" folder; every entry below pairs them
     * the same way.
     */
    @SerialName("default")
    Default("default"),

    @SerialName("dark")
    Dark("dark"),

    @SerialName("amoled")
    Amoled("amoled"),

    @SerialName("matrix")
    Matrix("matrix"),

    @SerialName("privacy")
    Privacy("privacy"),

    @SerialName("crimson")
    Crimson("crimson"),
}
