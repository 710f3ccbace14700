/*
 * Dagger factory for DefaultGatewayRequestSigner, combining the device keypair with two
 * zero-argument functions: a Long clock and a String nonce source. create stores the three
 * providers. get resolves them in order and passes them to newInstance, which calls the
 * constructor.
 */
package org.zenvovan.messenger.core.network.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;

public final class DefaultGatewayRequestSigner_Factory implements Factory<DefaultGatewayRequestSigner> {
  private final Provider<GatewayDeviceKeypair> keypairProvider;

  private final Provider<Function0<Long>> clockProvider;

  /**
   * Supplies the nonce function itself, not a single nonce, so the signer can draw a new String
   * each time it calls that function.
   */
  private final Provider<Function0<String>> nonceFactoryProvider;

  private DefaultGatewayRequestSigner_Factory(Provider<GatewayDeviceKeypair> keypairProvider,
      Provider<Function0<Long>> clockProvider, Provider<Function0<String>> nonceFactoryProvider) {
    this.keypairProvider = keypairProvider;
    this.clockProvider = clockProvider;
    this.nonceFactoryProvider = nonceFactoryProvider;
  }

  @Override
  public DefaultGatewayRequestSigner get() {
    // Resolves all three providers on each call and returns a new signer.
    return newInstance(keypairProvider.get(), clockProvider.get(), nonceFactoryProvider.get());
  }

  public static DefaultGatewayRequestSigner_Factory create(
      Provider<GatewayDeviceKeypair> keypairProvider, Provider<Function0<Long>> clockProvider,
      Provider<Function0<String>> nonceFactoryProvider) {
    return new DefaultGatewayRequestSigner_Factory(keypairProvider, clockProvider, nonceFactoryProvider);
  }

  public static DefaultGatewayRequestSigner newInstance(GatewayDeviceKeypair keypair,
      Function0<Long> clock, Function0<String> nonceFactory) {
    return new DefaultGatewayRequestSigner(keypair, clock, nonceFactory);
  }
}
