/*
 * Lists six singleton color scheme variants; because the class is sealed, a when over them needs
 * no else branch.
 */
package org.zenvovan.messenger.ui.theme

/**
 * The available color scheme variants.
 */
sealed class OmegaThemeVariant {
    data object Default : OmegaThemeVariant()
    data object Dark : OmegaThemeVariant()
    data object Matrix : OmegaThemeVariant()
    data object Crimson : OmegaThemeVariant()
    data object Privacy : OmegaThemeVariant()
    data object Amoled : OmegaThemeVariant()
}
