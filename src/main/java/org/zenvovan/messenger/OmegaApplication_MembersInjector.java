/*
 * Fills five fields of an OmegaApplication (worker factory, messaging engine, daemon connection
 * manager, connection repository and application coroutine scope) from providers captured at
 * creation. create stores the providers; injectMembers calls each provider once and passes the
 * value to a matching static setter, which writes the field directly.
 */
package org.zenvovan.messenger;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.zenvovan.messenger.core.network.DaemonConnectionManager;
import org.zenvovan.messenger.data.repository.ConnectionRepository;
import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine;

public final class OmegaApplication_MembersInjector implements MembersInjector<OmegaApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<MessagingEngine> messagingEngineProvider;

  private final Provider<DaemonConnectionManager> daemonConnectionManagerProvider;

  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  private OmegaApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<DaemonConnectionManager> daemonConnectionManagerProvider,
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.messagingEngineProvider = messagingEngineProvider;
    this.daemonConnectionManagerProvider = daemonConnectionManagerProvider;
    this.connectionRepositoryProvider = connectionRepositoryProvider;
    this.appScopeProvider = appScopeProvider;
  }

  /**
   * Fields are written in a fixed order, workerFactory first and appScope last; if any get call
   * throws, the fields after it stay unset.
   */
  @Override
  public void injectMembers(OmegaApplication instance) {
    // These providers come from SingletonC, since the application is injected through that
    // component.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectMessagingEngine(instance, messagingEngineProvider.get());
    injectDaemonConnectionManager(instance, daemonConnectionManagerProvider.get());
    injectConnectionRepository(instance, connectionRepositoryProvider.get());
    injectAppScope(instance, appScopeProvider.get());
  }

  /**
   * Only public way to build this injector, since the constructor is private.
   */
  public static MembersInjector<OmegaApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<MessagingEngine> messagingEngineProvider,
      Provider<DaemonConnectionManager> daemonConnectionManagerProvider,
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new OmegaApplication_MembersInjector(workerFactoryProvider, messagingEngineProvider, daemonConnectionManagerProvider, connectionRepositoryProvider, appScopeProvider);
  }

  /**
   * Each static setter assigns a field on the application directly, so these five fields must be
   * reachable from this package and cannot be private; the setters also work alone, without an
   * injector instance.
   */
  public static void injectWorkerFactory(OmegaApplication instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectMessagingEngine(OmegaApplication instance,
      MessagingEngine messagingEngine) {
    instance.messagingEngine = messagingEngine;
  }

  public static void injectDaemonConnectionManager(OmegaApplication instance,
      DaemonConnectionManager daemonConnectionManager) {
    instance.daemonConnectionManager = daemonConnectionManager;
  }

  public static void injectConnectionRepository(OmegaApplication instance,
      ConnectionRepository connectionRepository) {
    instance.connectionRepository = connectionRepository;
  }

  public static void injectAppScope(OmegaApplication instance, CoroutineScope appScope) {
    instance.appScope = appScope;
  }
}
