/*
 * Supplies the application CoroutineScope to Dagger. get delegates to the static method, which
 * calls DaemonModule.provideApplicationScope and rejects a null result.
 */
package org.zenvovan.messenger.core.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

/**
 * Delegates to DaemonModule.provideApplicationScope.
 */
public final class DaemonModule_ProvideApplicationScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideApplicationScope();
  }

  public static DaemonModule_ProvideApplicationScopeFactory create() {
    // The holder class loads on first access, so every caller shares one factory built on demand.
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideApplicationScope() {
    return Preconditions.checkNotNullFromProvides(DaemonModule.INSTANCE.provideApplicationScope());
  }

  private static final class InstanceHolder {
    static final DaemonModule_ProvideApplicationScopeFactory INSTANCE = new DaemonModule_ProvideApplicationScopeFactory();
  }
}
