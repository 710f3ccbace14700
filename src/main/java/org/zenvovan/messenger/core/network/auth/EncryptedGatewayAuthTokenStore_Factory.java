/*
 * Supplies EncryptedGatewayAuthTokenStore instances to Dagger: create keeps a Context provider,
 * and get reads it and passes the Context to newInstance, which calls the constructor.
 */
package org.zenvovan.messenger.core.network.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EncryptedGatewayAuthTokenStore_Factory implements Factory<EncryptedGatewayAuthTokenStore> {
  private final Provider<Context> contextProvider;

  private EncryptedGatewayAuthTokenStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EncryptedGatewayAuthTokenStore get() {
    // Nothing is cached here, so each get call returns a separate store object.
    return newInstance(contextProvider.get());
  }

  public static EncryptedGatewayAuthTokenStore_Factory create(Provider<Context> contextProvider) {
    return new EncryptedGatewayAuthTokenStore_Factory(contextProvider);
  }

  public static EncryptedGatewayAuthTokenStore newInstance(Context context) {
    return new EncryptedGatewayAuthTokenStore(context);
  }
}
