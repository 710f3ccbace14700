package org.zenvovan.messenger.core.network.auth

import okhttp3.Request

/**
 * Applies gateway authentication to outgoing requests.
 */
interface GatewayRequestSigner {

    /** Returns [request] with gateway authentication for [token] applied. */
    fun authenticate(request: Request, token: GatewaySessionToken): Request
}
