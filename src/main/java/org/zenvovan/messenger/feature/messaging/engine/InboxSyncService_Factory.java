/*
 * Builds InboxSyncService for Dagger from a gateway API provider, a MessagingCursorStore provider
 * and a DecryptPipeline provider. A factory is obtained through create. Each get reads all three
 * providers and hands them to newInstance, which calls the service constructor in the same order.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.network.GatewayApiService;

public final class InboxSyncService_Factory implements Factory<InboxSyncService> {
  private final Provider<GatewayApiService> gatewayProvider;

  private final Provider<MessagingCursorStore> cursorsProvider;

  /**
   * A pipeline provider is also held by the worker factory, so the service and the worker each get
   * a DecryptPipeline from the graph; they share one only if the graph scopes it.
   */
  private final Provider<DecryptPipeline> pipelineProvider;

  private InboxSyncService_Factory(Provider<GatewayApiService> gatewayProvider,
      Provider<MessagingCursorStore> cursorsProvider, Provider<DecryptPipeline> pipelineProvider) {
    this.gatewayProvider = gatewayProvider;
    this.cursorsProvider = cursorsProvider;
    this.pipelineProvider = pipelineProvider;
  }

  @Override
  public InboxSyncService get() {
    // Each call builds a new service, and may build new cursor-store and pipeline objects too.
    return newInstance(gatewayProvider.get(), cursorsProvider.get(), pipelineProvider.get());
  }

  public static InboxSyncService_Factory create(Provider<GatewayApiService> gatewayProvider,
      Provider<MessagingCursorStore> cursorsProvider, Provider<DecryptPipeline> pipelineProvider) {
    return new InboxSyncService_Factory(gatewayProvider, cursorsProvider, pipelineProvider);
  }

  public static InboxSyncService newInstance(GatewayApiService gateway,
      MessagingCursorStore cursors, DecryptPipeline pipeline) {
    return new InboxSyncService(gateway, cursors, pipeline);
  }
}
