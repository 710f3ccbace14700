package org.zenvovan.messenger.core.network.auth

import kotlinx.coroutines.flow.StateFlow

/**
 * Secure persistence for the live [GatewaySessionToken].
 */
interface GatewayAuthTokenStore {

    /** Live token; the observable counterpart of [load]. */
    val current: StateFlow<GatewaySessionToken?>

    /** Persists [token], replacing any previous one. */
    suspend fun save(token: GatewaySessionToken)

    /** The persisted token, or `null` if absent or undecodable. */
    suspend fun load(): GatewaySessionToken?

    /** Removes any persisted token. */
    suspend fun clear()
}
