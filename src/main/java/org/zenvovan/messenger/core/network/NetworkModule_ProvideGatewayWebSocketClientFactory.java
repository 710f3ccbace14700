/*
 * Builds the GatewayWebSocketClient for Dagger by passing an OkHttpClient, a
 * SharedNodeConfigHolder, a GatewayAuthenticator and a GatewayRequestSigner to
 * NetworkModule.provideGatewayWebSocketClient. create stores the four providers. Each get call
 * pulls three of the dependencies at once and wraps the authenticator provider in a Lazy. The
 * static method builds the client from dependencies already in hand and rejects a null result.
 */
package org.zenvovan.messenger.core.network;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import org.zenvovan.messenger.core.network.auth.GatewayAuthenticator;
import org.zenvovan.messenger.core.network.auth.GatewayRequestSigner;

/**
 * Delegates to NetworkModule.provideGatewayWebSocketClient, handing the authenticator on as Lazy.
 */
public final class NetworkModule_ProvideGatewayWebSocketClientFactory implements Factory<GatewayWebSocketClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<SharedNodeConfigHolder> configHolderProvider;

  private final Provider<GatewayAuthenticator> gatewayAuthenticatorProvider;

  private final Provider<GatewayRequestSigner> gatewayRequestSignerProvider;

  /**
   * Private, so instances come only from create.
   */
  private NetworkModule_ProvideGatewayWebSocketClientFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SharedNodeConfigHolder> configHolderProvider,
      Provider<GatewayAuthenticator> gatewayAuthenticatorProvider,
      Provider<GatewayRequestSigner> gatewayRequestSignerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.configHolderProvider = configHolderProvider;
    this.gatewayAuthenticatorProvider = gatewayAuthenticatorProvider;
    this.gatewayRequestSignerProvider = gatewayRequestSignerProvider;
  }

  @Override
  public GatewayWebSocketClient get() {
    // Each get makes a new DoubleCheck Lazy, so the authenticator is obtained only when the client
    // first calls get on that Lazy and is reused by it afterwards. Building the client therefore
    // does not build the authenticator.
    return provideGatewayWebSocketClient(okHttpClientProvider.get(), configHolderProvider.get(),
        DoubleCheck.lazy(gatewayAuthenticatorProvider), gatewayRequestSignerProvider.get());
  }

  public static NetworkModule_ProvideGatewayWebSocketClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SharedNodeConfigHolder> configHolderProvider,
      Provider<GatewayAuthenticator> gatewayAuthenticatorProvider,
      Provider<GatewayRequestSigner> gatewayRequestSignerProvider) {
    return new NetworkModule_ProvideGatewayWebSocketClientFactory(okHttpClientProvider,
        configHolderProvider, gatewayAuthenticatorProvider, gatewayRequestSignerProvider);
  }

  public static GatewayWebSocketClient provideGatewayWebSocketClient(OkHttpClient okHttpClient,
      SharedNodeConfigHolder configHolder, Lazy<GatewayAuthenticator> gatewayAuthenticator,
      GatewayRequestSigner gatewayRequestSigner) {
    // A null from the module throws here instead of reaching the client's users.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideGatewayWebSocketClient(
        okHttpClient, configHolder, gatewayAuthenticator, gatewayRequestSigner));
  }
}
