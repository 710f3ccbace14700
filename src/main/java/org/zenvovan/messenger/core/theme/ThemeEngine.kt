package org.zenvovan.messenger.core.theme

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Construye un [OmegaThemeSpec] a partir de un [ThemeManifest] validado.
 *
 * Validamos el manifest con [ThemeValidator.validate] **antes** de
 * materializarlo.
 */
@Singleton
class ThemeEngine @Inject constructor(
    private val validator: ThemeValidator,
) {
    fun materialize(manifest: ThemeManifest): OmegaThemeSpec {
        // Only an exception from validate stops the spec from being built.
        validator.validate(manifest)
        return OmegaThemeSpec(
            id = manifest.id,
            name = manifest.name,
            // Temas que se consideran oscuros.
            dark = manifest.id in setOf(
                ThemeId.Dark, ThemeId.Amoled, ThemeId.Matrix, ThemeId.Privacy, ThemeId.Crimson
            ),
            manifest = manifest,
        )
    }
}
