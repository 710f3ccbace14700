/*
 * Holds a fixed, ordered list of five descriptive strings naming security areas; nothing here
 * reads or enforces them.
 */
package org.zenvovan.messenger.crypto

object SecuritySurfaces {
    val targets = listOf(
        "Android Keystore backed daemon credential storage",
        "TOFU certificate pinning for TLS RPC endpoints",
        "SQLCipher database key lifecycle",
        "Argon2id + AES-GCM backup pipeline",
        "PSBT and room-key validation helpers"
    )
}
