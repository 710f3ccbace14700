package org.zenvovan.messenger.core.network.auth

import kotlinx.coroutines.flow.FlowCollector

/** Passes a token downstream only while it is still valid and bound to this device. */
internal class DefaultGatewayAuthenticatorMapCollector(
    private val collector: FlowCollector<GatewaySessionToken?>,
    private val authenticator: DefaultGatewayAuthenticator,
) : FlowCollector<GatewaySessionToken?> {
    override suspend fun emit(value: GatewaySessionToken?) {
        // Expired tokens and tokens bound to another device become null instead of being dropped,
        // so collectors see the session end.
        val token =
            value?.takeIf { token ->
                token.isValid(authenticator.clock()) && authenticator.isBoundToCurrentDevice(token)
            }
        collector.emit(token)
    }
}
