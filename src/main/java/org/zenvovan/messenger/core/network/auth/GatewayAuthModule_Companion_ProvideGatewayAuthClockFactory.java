/*
 * Exposes the clock function from GatewayAuthModule's companion as a Dagger factory. Both get and
 * the static provideGatewayAuthClock delegate to that companion method.
 */
package org.zenvovan.messenger.core.network.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlin.jvm.functions.Function0;

public final class GatewayAuthModule_Companion_ProvideGatewayAuthClockFactory implements Factory<Function0<Long>> {
  @Override
  public Function0<Long> get() {
    return provideGatewayAuthClock();
  }

  /**
   * The factory holds no state, so create returns one shared InstanceHolder singleton.
   */
  public static GatewayAuthModule_Companion_ProvideGatewayAuthClockFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Function0<Long> provideGatewayAuthClock() {
    // Fails with an exception if the module method returns null.
    return Preconditions.checkNotNullFromProvides(GatewayAuthModule.Companion.provideGatewayAuthClock());
  }

  private static final class InstanceHolder {
    static final GatewayAuthModule_Companion_ProvideGatewayAuthClockFactory INSTANCE = new GatewayAuthModule_Companion_ProvideGatewayAuthClockFactory();
  }
}
