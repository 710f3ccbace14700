/*
 * Assembles a ConnectionViewModel from four dependencies that Dagger supplies as providers. create
 * stores the providers in a new factory. Each get asks every provider for a value in constructor
 * order: theme manager, connection repository, connection test use case and daemon connection
 * manager. It then passes them to newInstance, which calls the constructor directly. A caller that
 * already holds the four objects can use newInstance without a factory.
 */
package org.zenvovan.messenger.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.network.DaemonConnectionManager;
import org.zenvovan.messenger.core.theme.ThemeManager;
import org.zenvovan.messenger.data.repository.ConnectionRepository;
import org.zenvovan.messenger.domain.usecase.TestDaemonConnectionUseCase;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  /**
   * The fields hold providers rather than values, so dependencies are resolved on each get and not
   * when the factory is built.
   */
  private final Provider<ThemeManager> themeManagerProvider;

  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private final Provider<TestDaemonConnectionUseCase> testDaemonConnectionProvider;

  private final Provider<DaemonConnectionManager> daemonConnectionManagerProvider;

  private ConnectionViewModel_Factory(Provider<ThemeManager> themeManagerProvider,
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<TestDaemonConnectionUseCase> testDaemonConnectionProvider,
      Provider<DaemonConnectionManager> daemonConnectionManagerProvider) {
    this.themeManagerProvider = themeManagerProvider;
    this.connectionRepositoryProvider = connectionRepositoryProvider;
    this.testDaemonConnectionProvider = testDaemonConnectionProvider;
    this.daemonConnectionManagerProvider = daemonConnectionManagerProvider;
  }

  @Override
  public ConnectionViewModel get() {
    // The four parameter types all differ, so passing the values in the wrong order would fail to
    // compile rather than swap dependencies.
    return newInstance(themeManagerProvider.get(), connectionRepositoryProvider.get(), testDaemonConnectionProvider.get(), daemonConnectionManagerProvider.get());
  }

  public static ConnectionViewModel_Factory create(Provider<ThemeManager> themeManagerProvider,
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<TestDaemonConnectionUseCase> testDaemonConnectionProvider,
      Provider<DaemonConnectionManager> daemonConnectionManagerProvider) {
    return new ConnectionViewModel_Factory(themeManagerProvider, connectionRepositoryProvider, testDaemonConnectionProvider, daemonConnectionManagerProvider);
  }

  /**
   * Bypasses the providers entirely; the caller owns the four arguments it passes in.
   */
  public static ConnectionViewModel newInstance(ThemeManager themeManager,
      ConnectionRepository connectionRepository, TestDaemonConnectionUseCase testDaemonConnection,
      DaemonConnectionManager daemonConnectionManager) {
    return new ConnectionViewModel(themeManager, connectionRepository, testDaemonConnection, daemonConnectionManager);
  }
}
