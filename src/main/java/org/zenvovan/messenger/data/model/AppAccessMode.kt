/*
 * Defines the two access modes, each pairing a persisted key with a user-facing title and summary;
 * fromStorageValue turns a stored key back into a mode.
 */
package org.zenvovan.messenger.data.model

enum class AppAccessMode(
    val storageValue: String,
    val title: String,
    val summary: String
) {
    SharedNode(
        storageValue = "shared_node",
        title = "Use shared node",
        summary = "Messaging-first mode. No wallet RPC or direct daemon management on the phone."
    ),
    OwnDaemon(
        storageValue = "own_daemon",
        title = "Connect my own daemon",
        summary = "Full wallet-capable mode. You manage an Omega daemon over RPC/Tor/TLS."
    );

    companion object {
        /**
         * Matches storageValue exactly, so null, an unknown key or a different case gives null:
         * "own_daemon" yields OwnDaemon, "Own_Daemon" yields null.
         */
        fun fromStorageValue(raw: String?): AppAccessMode? {
            return entries.firstOrNull { it.storageValue == raw }
        }
    }
}
