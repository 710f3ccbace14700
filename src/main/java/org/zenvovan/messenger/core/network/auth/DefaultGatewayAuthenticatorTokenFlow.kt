/*
 * Wraps an upstream token flow so every token it emits goes through
 * DefaultGatewayAuthenticatorMapCollector, which passes on a token only if it is valid now and
 * bound to this device, and passes on null otherwise.
 */
package org.zenvovan.messenger.core.network.auth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DefaultGatewayAuthenticatorTokenFlow(
    private val upstream: Flow<GatewaySessionToken?>,
    private val authenticator: DefaultGatewayAuthenticator,
) : Flow<GatewaySessionToken?> {
    override suspend fun collect(collector: FlowCollector<GatewaySessionToken?>) {
        upstream.collect(
            DefaultGatewayAuthenticatorMapCollector(
                collector = collector,
                authenticator = authenticator,
            ),
        )
    }
}
