package org.zenvovan.messenger.core.theme

/**
 * Spec materializado consumido por la capa de UI.
 *
 * El campo [manifest] está presente para que la UI pueda acceder a
 * todas las propiedades del manifest del que se construyó el spec.
 */
data class OmegaThemeSpec(
    val id: ThemeId,
    val name: String,
    val dark: Boolean,
    val manifest: ThemeManifest,
)
