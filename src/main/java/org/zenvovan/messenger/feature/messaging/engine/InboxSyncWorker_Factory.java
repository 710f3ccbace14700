/*
 * Builds InboxSyncWorker from two values supplied at creation time, the app Context and the
 * WorkerParameters, plus three injected dependencies: the InboxSyncService, the SubscribedTopics
 * and the DecryptPipeline. Unlike the plain factories, it does not implement Factory, because get
 * needs those runtime arguments. Callers reach it through InboxSyncWorker_AssistedFactory_Impl.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class InboxSyncWorker_Factory {
  private final Provider<InboxSyncService> syncServiceProvider;

  private final Provider<SubscribedTopics> topicsProvider;

  private final Provider<DecryptPipeline> decryptPipelineProvider;

  private InboxSyncWorker_Factory(Provider<InboxSyncService> syncServiceProvider,
      Provider<SubscribedTopics> topicsProvider,
      Provider<DecryptPipeline> decryptPipelineProvider) {
    this.syncServiceProvider = syncServiceProvider;
    this.topicsProvider = topicsProvider;
    this.decryptPipelineProvider = decryptPipelineProvider;
  }

  /**
   * Reads all three providers on every call, so each worker gets fresh dependencies unless the
   * graph scopes them.
   */
  public InboxSyncWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, syncServiceProvider.get(), topicsProvider.get(), decryptPipelineProvider.get());
  }

  public static InboxSyncWorker_Factory create(Provider<InboxSyncService> syncServiceProvider,
      Provider<SubscribedTopics> topicsProvider,
      Provider<DecryptPipeline> decryptPipelineProvider) {
    return new InboxSyncWorker_Factory(syncServiceProvider, topicsProvider, decryptPipelineProvider);
  }

  /**
   * Runtime arguments come first, then the injected ones, matching the worker constructor.
   */
  public static InboxSyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      InboxSyncService syncService, SubscribedTopics topics, DecryptPipeline decryptPipeline) {
    return new InboxSyncWorker(appContext, workerParams, syncService, topics, decryptPipeline);
  }
}
