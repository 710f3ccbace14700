/*
 * A closed set of connection-check states; because it is sealed, a when over them can cover every
 * case without an else.
 */
package org.zenvovan.messenger.core.network

sealed interface ConnectionState {
    data object Idle : ConnectionState

    data object Testing : ConnectionState

    data class NotYetVerified(val detail: String) : ConnectionState

    data class Connected(val daemonVersion: String? = null) : ConnectionState

    data class Failed(val reason: String) : ConnectionState
}
