/*
 * Builds AndroidTrollboxLocalStateStore objects for Dagger from an Android Context. The create
 * method stores a Context provider, and get passes the Context it returns to newInstance.
 */
package org.zenvovan.messenger.feature.trollbox;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidTrollboxLocalStateStore_Factory implements Factory<AndroidTrollboxLocalStateStore> {
  private final Provider<Context> contextProvider;

  private AndroidTrollboxLocalStateStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidTrollboxLocalStateStore get() {
    // The provider decides which Context is passed, whether an application or another context.
    return newInstance(contextProvider.get());
  }

  public static AndroidTrollboxLocalStateStore_Factory create(
      Provider<Context> contextProvider) {
    return new AndroidTrollboxLocalStateStore_Factory(contextProvider);
  }

  public static AndroidTrollboxLocalStateStore newInstance(Context context) {
    // Only the constructor call happens here; nothing is cached, so two calls give two stores.
    return new AndroidTrollboxLocalStateStore(context);
  }
}
