/*
 * Serializable theme layout sizes and on/off toggles; each field has a default, used when input
 * omits it.
 */
package org.zenvovan.messenger.core.theme

import kotlinx.serialization.Serializable

@Serializable
data class ThemeUi(
    val radius: Int = 16,
    val padding: Int = 16,
    val spacing: Int = 12,
    val animation: Boolean = true,
    val avatars: Boolean = true,
    val shadows: Boolean = true,
    val borders: Boolean = false
)
