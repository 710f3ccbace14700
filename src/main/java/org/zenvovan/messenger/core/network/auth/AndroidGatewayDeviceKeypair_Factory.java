/*
 * Supplies AndroidGatewayDeviceKeypair instances to Dagger: create wraps a Context provider, and
 * each get call reads that provider and passes the Context to newInstance, which calls the
 * constructor directly.
 */
package org.zenvovan.messenger.core.network.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidGatewayDeviceKeypair_Factory implements Factory<AndroidGatewayDeviceKeypair> {
  private final Provider<Context> contextProvider;

  private AndroidGatewayDeviceKeypair_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidGatewayDeviceKeypair get() {
    // Returns a fresh object on every call, because nothing in this factory caches the result.
    return newInstance(contextProvider.get());
  }

  public static AndroidGatewayDeviceKeypair_Factory create(Provider<Context> contextProvider) {
    return new AndroidGatewayDeviceKeypair_Factory(contextProvider);
  }

  public static AndroidGatewayDeviceKeypair newInstance(Context context) {
    return new AndroidGatewayDeviceKeypair(context);
  }
}
