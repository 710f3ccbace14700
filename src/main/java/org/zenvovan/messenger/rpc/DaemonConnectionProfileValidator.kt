/*
 * Turns user-entered daemon connection settings into a canonical form and rejects invalid ones.
 * normalizeDaemonHost strips a scheme, path, query, fragment, IPv6 brackets or a numeric port,
 * then lowercases; isOnionHost and formatHostForUri build on it. normalizeAndValidate is the entry
 * point: it normalizes host and pin, checks ports and credentials, and requires a pin unless the
 * host ends in ".onion". Each failed check throws IllegalArgumentException through require.
 */
package org.zenvovan.messenger.rpc

private val HOST_SCHEME_REGEX = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")
/**
 * Only lowercase hex matches, so pins must be lowercased before this check.
 */
private val SHA256_HEX_REGEX = Regex("^[0-9a-f]{64}$")

fun normalizeDaemonHost(rawHost: String): String {
    var host = rawHost.trim()
    if (host.isEmpty()) return host

    if (host.contains(HOST_SCHEME_REGEX)) {
        host = host.substringAfter("://")
    }

    // For example, "node.example:18443/rpc?x" becomes "node.example:18443".
    host = host.substringBefore('/').substringBefore('?').substringBefore('#')

    // Bracketed IPv6 literal, or a single ':' followed by a numeric port.
    if (host.startsWith("[") && host.contains("]")) {
        host = host.substringAfter('[').substringBefore(']')
    } else if (host.count { it == ':' } == 1) {
        val maybePort = host.substringAfterLast(':')
        // "node:18443" becomes "node", and "node:abc" stays as is; an empty suffix such as "node:"
        // also passes all, so the colon is dropped.
        if (maybePort.all { it.isDigit() }) {
            host = host.substringBeforeLast(':')
        }
    }

    // "Foo.ONION." becomes "foo.onion".
    return host.trim().trim('.').lowercase()
}

fun isOnionHost(host: String): Boolean = normalizeDaemonHost(host).endsWith(".onion")

fun normalizeTlsCertSha256(rawPin: String?): String? {
    // "sha256:AB:CD ef" becomes "abcdef"; null or blank input yields null.
    val pin = rawPin
        ?.trim()
        ?.removePrefix("sha256:")
        ?.replace(":", "")
        ?.replace("\\s".toRegex(), "")
        ?.lowercase()
        .orEmpty()

    return pin.ifEmpty { null }
}

fun formatHostForUri(host: String): String {
    val normalizedHost = normalizeDaemonHost(host)
    // "::1" comes back as "[::1]" so the port can follow it in a URI.
    return if (normalizedHost.contains(':') && !normalizedHost.startsWith("[") && !normalizedHost.endsWith("]")) {
        "[$normalizedHost]"
    } else {
        normalizedHost
    }
}

fun normalizeAndValidate(profile: DaemonConnectionProfile): DaemonConnectionProfile {
    val normalizedHost = normalizeDaemonHost(profile.host)
    require(normalizedHost.isNotBlank()) { "Host is required." }
    require(profile.rpcPort in 1..65535) { "RPC port must be between 1 and 65535." }
    val zmqPort = profile.zmqPort
    require(zmqPort == null || zmqPort in 1..65535) { "ZMQ port must be between 1 and 65535." }
    require(profile.rpcUser.isNotBlank()) { "RPC user is required." }
    require(profile.rpcPassword.isNotBlank()) { "RPC password is required." }

    val normalizedPin = normalizeTlsCertSha256(profile.tlsPinnedCertSha256)
    val isOnionTarget = isOnionHost(normalizedHost)
    if (!isOnionTarget) {
        // Onion hosts may omit the pin, but a pin that is supplied is still format-checked below.
        require(normalizedPin != null) { "TLS certificate SHA-256 pin is required for non-onion hosts." }
    }
    if (normalizedPin != null) {
        require(SHA256_HEX_REGEX.matches(normalizedPin)) {
            "TLS certificate pin must be a 64-character SHA-256 hex string."
        }
    }

    // The password is kept exactly as entered, while the user is trimmed.
    return profile.copy(
        host = normalizedHost,
        rpcUser = profile.rpcUser.trim(),
        tlsPinnedCertSha256 = normalizedPin,
    )
}
