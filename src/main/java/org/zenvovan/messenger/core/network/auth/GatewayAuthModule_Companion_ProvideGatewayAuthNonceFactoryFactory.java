/*
 * Exposes the nonce-source function from GatewayAuthModule's companion as a Dagger factory, with
 * get delegating to the static provideGatewayAuthNonceFactory.
 */
package org.zenvovan.messenger.core.network.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlin.jvm.functions.Function0;

public final class GatewayAuthModule_Companion_ProvideGatewayAuthNonceFactoryFactory implements Factory<Function0<String>> {
  @Override
  public Function0<String> get() {
    return provideGatewayAuthNonceFactory();
  }

  public static GatewayAuthModule_Companion_ProvideGatewayAuthNonceFactoryFactory create() {
    // Holds no state, so every create call returns the single InstanceHolder instance, which is
    // created lazily.
    return InstanceHolder.INSTANCE;
  }

  public static Function0<String> provideGatewayAuthNonceFactory() {
    // A null from the module method raises an exception here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(GatewayAuthModule.Companion.provideGatewayAuthNonceFactory());
  }

  private static final class InstanceHolder {
    static final GatewayAuthModule_Companion_ProvideGatewayAuthNonceFactoryFactory INSTANCE = new GatewayAuthModule_Companion_ProvideGatewayAuthNonceFactoryFactory();
  }
}
