/*
 * Supplies TestDaemonConnectionUseCase to Dagger. Each get reads the ConnectionRepository provider
 * and passes the repository to newInstance, which calls the use case constructor. The factory
 * itself comes only from create.
 */
package org.zenvovan.messenger.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.data.repository.ConnectionRepository;

public final class TestDaemonConnectionUseCase_Factory implements Factory<TestDaemonConnectionUseCase> {
  /**
   * Typed to the ConnectionRepository interface, so the use case works through whichever
   * implementation the graph binds, not one fixed class.
   */
  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private TestDaemonConnectionUseCase_Factory(
      Provider<ConnectionRepository> connectionRepositoryProvider) {
    this.connectionRepositoryProvider = connectionRepositoryProvider;
  }

  @Override
  public TestDaemonConnectionUseCase get() {
    // A new use case is built on every call.
    return newInstance(connectionRepositoryProvider.get());
  }

  public static TestDaemonConnectionUseCase_Factory create(
      Provider<ConnectionRepository> connectionRepositoryProvider) {
    return new TestDaemonConnectionUseCase_Factory(connectionRepositoryProvider);
  }

  public static TestDaemonConnectionUseCase newInstance(ConnectionRepository connectionRepository) {
    return new TestDaemonConnectionUseCase(connectionRepository);
  }
}
