/*
 * Supplies SenderKeyResolver instances backed by an SmsgKeyVault. create() stores the vault
 * provider, and each get() resolves it and builds a new resolver through newInstance(). Resolvers
 * share a vault only if that provider returns the same one.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.crypto.SmsgKeyVault;

public final class SenderKeyResolver_Factory implements Factory<SenderKeyResolver> {
  private final Provider<SmsgKeyVault> vaultProvider;

  private SenderKeyResolver_Factory(Provider<SmsgKeyVault> vaultProvider) {
    this.vaultProvider = vaultProvider;
  }

  @Override
  public SenderKeyResolver get() {
    return newInstance(vaultProvider.get());
  }

  public static SenderKeyResolver_Factory create(Provider<SmsgKeyVault> vaultProvider) {
    return new SenderKeyResolver_Factory(vaultProvider);
  }

  public static SenderKeyResolver newInstance(SmsgKeyVault vault) {
    return new SenderKeyResolver(vault);
  }
}
