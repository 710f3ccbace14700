/*
 * Builds DefaultConnectionRepository objects for a Dagger graph from two providers, one for
 * EncryptedPrefsStore and one for DaemonRpcDataSource. The graph gets the factory from create,
 * because the constructor is private. Each get then reads both providers and passes the values to
 * newInstance, which calls the repository constructor.
 */
package org.zenvovan.messenger.data.repository.impl;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.crypto.EncryptedPrefsStore;
import org.zenvovan.messenger.core.network.DaemonRpcDataSource;

public final class DefaultConnectionRepository_Factory implements Factory<DefaultConnectionRepository> {
  private final Provider<EncryptedPrefsStore> encryptedPrefsStoreProvider;

  private final Provider<DaemonRpcDataSource> daemonRpcDataSourceProvider;

  private DefaultConnectionRepository_Factory(
      Provider<EncryptedPrefsStore> encryptedPrefsStoreProvider,
      Provider<DaemonRpcDataSource> daemonRpcDataSourceProvider) {
    this.encryptedPrefsStoreProvider = encryptedPrefsStoreProvider;
    this.daemonRpcDataSourceProvider = daemonRpcDataSourceProvider;
  }

  @Override
  public DefaultConnectionRepository get() {
    // Both providers are read again on every call, so whether repositories share a store or RPC
    // source depends on how those providers are scoped, not on this factory.
    return newInstance(encryptedPrefsStoreProvider.get(), daemonRpcDataSourceProvider.get());
  }

  public static DefaultConnectionRepository_Factory create(
      Provider<EncryptedPrefsStore> encryptedPrefsStoreProvider,
      Provider<DaemonRpcDataSource> daemonRpcDataSourceProvider) {
    return new DefaultConnectionRepository_Factory(encryptedPrefsStoreProvider, daemonRpcDataSourceProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the repository without any
   * providers; the argument order must match the constructor.
   */
  public static DefaultConnectionRepository newInstance(EncryptedPrefsStore encryptedPrefsStore,
      DaemonRpcDataSource daemonRpcDataSource) {
    return new DefaultConnectionRepository(encryptedPrefsStore, daemonRpcDataSource);
  }
}
