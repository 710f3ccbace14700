/*
 * Dagger factory for DefaultGatewayAuthenticator that holds one provider per constructor argument:
 * the HTTP client, the device keypair, the token store, a Json instance and a clock function
 * returning Long. create is the static entry point that stores the providers. get resolves all
 * five providers in constructor order and hands them to newInstance, which calls the constructor.
 */
package org.zenvovan.messenger.core.network.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.json.Json;

import org.zenvovan.messenger.core.network.OmegaHttpClient;

public final class DefaultGatewayAuthenticator_Factory implements Factory<DefaultGatewayAuthenticator> {
  private final Provider<OmegaHttpClient> httpProvider;

  private final Provider<GatewayDeviceKeypair> keypairProvider;

  private final Provider<GatewayAuthTokenStore> tokensProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The provider yields a zero-argument function returning Long, so the authenticator gets a clock
   * it can call later rather than one fixed time value.
   */
  private final Provider<Function0<Long>> clockProvider;

  private DefaultGatewayAuthenticator_Factory(Provider<OmegaHttpClient> httpProvider,
      Provider<GatewayDeviceKeypair> keypairProvider,
      Provider<GatewayAuthTokenStore> tokensProvider, Provider<Json> jsonProvider,
      Provider<Function0<Long>> clockProvider) {
    this.httpProvider = httpProvider;
    this.keypairProvider = keypairProvider;
    this.tokensProvider = tokensProvider;
    this.jsonProvider = jsonProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public DefaultGatewayAuthenticator get() {
    // Each get resolves every provider again, so each call yields a new authenticator. The
    // argument order must match the constructor's.
    return newInstance(httpProvider.get(), keypairProvider.get(), tokensProvider.get(), jsonProvider.get(), clockProvider.get());
  }

  public static DefaultGatewayAuthenticator_Factory create(Provider<OmegaHttpClient> httpProvider,
      Provider<GatewayDeviceKeypair> keypairProvider,
      Provider<GatewayAuthTokenStore> tokensProvider, Provider<Json> jsonProvider,
      Provider<Function0<Long>> clockProvider) {
    return new DefaultGatewayAuthenticator_Factory(httpProvider, keypairProvider, tokensProvider, jsonProvider, clockProvider);
  }

  public static DefaultGatewayAuthenticator newInstance(OmegaHttpClient http,
      GatewayDeviceKeypair keypair, GatewayAuthTokenStore tokens, Json json,
      Function0<Long> clock) {
    return new DefaultGatewayAuthenticator(http, keypair, tokens, json, clock);
  }
}
