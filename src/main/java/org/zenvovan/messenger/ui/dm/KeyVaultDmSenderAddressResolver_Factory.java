/*
 * Builds KeyVaultDmSenderAddressResolver objects from a SmsgKeyVault: create stores the provider,
 * and get resolves it and calls newInstance, which invokes the constructor.
 */
package org.zenvovan.messenger.ui.dm;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.crypto.SmsgKeyVault;

public final class KeyVaultDmSenderAddressResolver_Factory implements Factory<KeyVaultDmSenderAddressResolver> {
  private final Provider<SmsgKeyVault> keyVaultProvider;

  private KeyVaultDmSenderAddressResolver_Factory(Provider<SmsgKeyVault> keyVaultProvider) {
    this.keyVaultProvider = keyVaultProvider;
  }

  @Override
  public KeyVaultDmSenderAddressResolver get() {
    // The vault is fetched from the provider on every call, and a new resolver is built each time.
    return newInstance(keyVaultProvider.get());
  }

  public static KeyVaultDmSenderAddressResolver_Factory create(
      Provider<SmsgKeyVault> keyVaultProvider) {
    return new KeyVaultDmSenderAddressResolver_Factory(keyVaultProvider);
  }

  public static KeyVaultDmSenderAddressResolver newInstance(SmsgKeyVault keyVault) {
    return new KeyVaultDmSenderAddressResolver(keyVault);
  }
}
