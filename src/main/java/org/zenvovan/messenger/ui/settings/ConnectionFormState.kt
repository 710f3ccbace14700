/*
 * Holds the raw text of the daemon connection form and checks it by building a
 * DaemonConnectionProfile and running normalizeAndValidate on it. Both methods parse the ports in
 * the same way. validationErrorOrNull reports a failure as a message, while toProfileOrNull
 * returns the profile that normalizeAndValidate returns, or null.
 */
package org.zenvovan.messenger.ui.settings

import org.zenvovan.messenger.rpc.DaemonConnectionProfile
import org.zenvovan.messenger.rpc.normalizeAndValidate

data class ConnectionFormState(
    val host: String = "",
    val rpcPort: String = "7778",
    val zmqPort: String = "7780",
    val rpcUser: String = "",
    val rpcPassword: String = "",
    val tlsPinnedCertSha256: String = "",
    val torEnabled: Boolean = false,
) {
    fun validationErrorOrNull(): String? {
        val rpcPortValue = rpcPort.toIntOrNull() ?: return "RPC port must be a number."
        // A blank ZMQ port means no ZMQ port and is not an error, but "abc" stops with a message.
        val zmqPortValue = if (zmqPort.isBlank()) {
            null
        } else {
            zmqPort.toIntOrNull() ?: return "ZMQ port must be a number."
        }

        // Any exception from normalizeAndValidate becomes its message, and success gives null,
        // meaning the form is valid.
        return runCatching {
            normalizeAndValidate(DaemonConnectionProfile(
                host = host,
                rpcPort = rpcPortValue,
                zmqPort = zmqPortValue,
                rpcUser = rpcUser,
                rpcPassword = rpcPassword,
                tlsPinnedCertSha256 = tlsPinnedCertSha256,
                torEnabled = torEnabled,
            ))
        }.exceptionOrNull()?.message
    }

    fun toProfileOrNull(): DaemonConnectionProfile? {
        val rpcPortValue = rpcPort.toIntOrNull() ?: return null
        val zmqPortValue = if (zmqPort.isBlank()) {
            null
        } else {
            zmqPort.toIntOrNull() ?: return null
        }

        // Failures are swallowed here, so call validationErrorOrNull to learn why null came back.
        return runCatching {
            normalizeAndValidate(DaemonConnectionProfile(
                host = host,
                rpcPort = rpcPortValue,
                zmqPort = zmqPortValue,
                rpcUser = rpcUser,
                rpcPassword = rpcPassword,
                tlsPinnedCertSha256 = tlsPinnedCertSha256,
                torEnabled = torEnabled,
            ))
        }.getOrNull()
    }
}
