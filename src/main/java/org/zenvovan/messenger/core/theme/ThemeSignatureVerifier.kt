package org.zenvovan.messenger.core.theme

import android.os.Build
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Verifies Ω theme signatures.
 *
 * Verification path:
 *  1. SHA-256 hash of theme JSON bytes must match HASH: line in the sig file.
 *  2. If API 31+: Ed25519 signature over the raw JSON bytes verified against
 *     OMEGA_THEME_PUBLIC_KEY_DER (X.509 SubjectPublicKeyInfo DER).
 *     Below API 31 we fall back to hash-only verification with a WARNING log.
 *
 * While OMEGA_THEME_PUBLIC_KEY_DER is empty, the Ed25519 step is skipped
 * and only the hash check runs.
 */
@Singleton
class ThemeSignatureVerifier @Inject constructor() {

    sealed class VerificationResult {
        object Valid : VerificationResult()
        object HashVerifiedOnly : VerificationResult()
        object TrustedSystemTheme : VerificationResult()
        data class Failure(val reason: String) : VerificationResult()
    }

    /**
     * [themeJsonBytes] — raw bytes of the theme.json asset.
     * [sigContent] — text content from the .sig asset.
     */
    fun verify(
        themeJsonBytes: ByteArray,
        sigContent: String,
    ): VerificationResult {

        val trimmed = sigContent.trim()

        // System-trusted opt-out marker
        if (trimmed == SYSTEM_PLACEHOLDER) {
            return VerificationResult.TrustedSystemTheme
        }

        val lines = trimmed.lines()
        val hashLine = lines.firstOrNull { it.startsWith("HASH:") }
            ?: return VerificationResult.Failure("Missing HASH line in signature file.")

        val expectedHash = hashLine.removePrefix("HASH:").trim()
        val actualHash = sha256Hex(themeJsonBytes)
        if (!actualHash.equals(expectedHash, ignoreCase = true)) {
            return VerificationResult.Failure(
                "SHA-256 mismatch: expected $expectedHash, got $actualHash."
            )
        }

        // Ed25519 step — only on API 31+
        val sigLine = lines.firstOrNull { it.startsWith("SIG:") }
            ?: return VerificationResult.HashVerifiedOnly

        val sigBase64 = sigLine.removePrefix("SIG:").trim()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.w(TAG, "Ed25519 skipped on API ${Build.VERSION.SDK_INT} (<31); hash verified only.")
            return VerificationResult.HashVerifiedOnly
        }

        if (OMEGA_THEME_PUBLIC_KEY_DER.isEmpty()) {
            Log.e(TAG, "Theme public key not configured — Ed25519 verification skipped.")
            return VerificationResult.HashVerifiedOnly
        }

        return verifyEd25519(themeJsonBytes, sigBase64)
    }

    // ─── Ed25519 verification (API 31+) ─────────────────────────────────────

    private fun verifyEd25519(data: ByteArray, sigBase64: String): VerificationResult =
        runCatching {
            val sigBytes = Base64.decode(sigBase64, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("Ed25519")
            val publicKey = keyFactory.generatePublic(X509EncodedKeySpec(OMEGA_THEME_PUBLIC_KEY_DER))
            val sig = Signature.getInstance("Ed25519")
            sig.initVerify(publicKey)
            sig.update(data)
            if (sig.verify(sigBytes)) VerificationResult.Valid
            else VerificationResult.Failure("Ed25519 signature is invalid.")
        }.getOrElse { e ->
            VerificationResult.Failure("Ed25519 verification error: ${e.message}")
        }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private fun sha256Hex(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256")
            .digest(data)
            .joinToString("") { "%02x".format(it) }

    companion object {
        internal const val SYSTEM_PLACEHOLDER = "SYSTEM_THEME_PLACEHOLDER"
        private const val TAG = "ThemeSignatureVerifier"

        /**
         * SPKI DER bytes of the Ω theme Ed25519 public key.
         *
         * Empty array → Ed25519 skipped, hash-only path taken.
         */
        val OMEGA_THEME_PUBLIC_KEY_DER: ByteArray = ByteArray(0)
    }
}
