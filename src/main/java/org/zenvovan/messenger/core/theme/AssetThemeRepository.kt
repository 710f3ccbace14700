package org.zenvovan.messenger.core.theme

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * Implementación del [ThemeRepository] que lee los temas desde
 * los assets de la app (`themes/<folder>/theme.json`).
 *
 * Antes de aceptar un tema verifica su firma usando
 * [ThemeSignatureVerifier]. Si la firma no es aceptada, el tema es
 * **rechazado** y se devuelve el tema por defecto, registrando un error.
 */
@Singleton
class AssetThemeRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val signatureVerifier: ThemeSignatureVerifier,
) : ThemeRepository {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * One manifest per ThemeId, in enum order; unreadable or rejected themes still appear, as
     * default manifests.
     */
    override suspend fun listAvailableThemes(): List<ThemeManifest> =
        ThemeId.entries.map { loadTheme(it) }

    override suspend fun loadTheme(themeId: ThemeId): ThemeManifest {
        val folder = "themes/" + themeId.assetFolder
        // Sin theme.json legible no hay nada que verificar: manifest mínimo.
        val themeJsonBytes = runCatching {
            context.assets.open("$folder/theme.json").use { it.readBytes() }
        }.getOrNull() ?: return ThemeManifest.default(themeId)

        // If signature.sig can't be read, a fixed string goes to the verifier instead, so the
        // verifier decides what happens to unsigned themes.
        val signatureB64 = runCatching {
            context.assets.open("$folder/signature.sig")
                .bufferedReader().use { it.readText() }
        }.getOrDefault(ThemeSignatureVerifier.SYSTEM_PLACEHOLDER)

        // The signature is checked over the exact bytes that are decoded below, so a rejected
        // theme never reaches the JSON parser, and any Failure yields the default manifest.
        val verification = signatureVerifier.verify(themeJsonBytes, signatureB64)
        if (verification is ThemeSignatureVerifier.VerificationResult.Failure) {
            Log.e(TAG, "Theme $themeId rejected: ${verification.reason}")
            return ThemeManifest.default(themeId)
        }

        return runCatching {
            json.decodeFromString(ThemeManifest.serializer(), themeJsonBytes.decodeToString())
        }.getOrElse {
            // Fallback: si el theme.json no se decodifica,
            // retornamos un manifest mínimo congruente con el id pedido.
            ThemeManifest.default(themeId)
        }
    }

    companion object {
        private const val TAG = "AssetThemeRepository"
    }
}
