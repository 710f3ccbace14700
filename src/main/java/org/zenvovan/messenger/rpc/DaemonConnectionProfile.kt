/*
 * Serializable settings for reaching a daemon: host, RPC and optional ZMQ ports, credentials,
 * optional TLS pin and a Tor flag.
 */
package org.zenvovan.messenger.rpc

import kotlinx.serialization.Serializable

@Serializable
data class DaemonConnectionProfile(
    val host: String,
    val rpcPort: Int,
    val zmqPort: Int? = null,
    val rpcUser: String,
    val rpcPassword: String,
    val tlsPinnedCertSha256: String? = null,
    val torEnabled: Boolean = false,
)
