/*
 * Builds OutboxWorker instances from a runtime Context and WorkerParameters plus an injected
 * OutboxProcessor. Unlike the other factories, it takes arguments in get(), because the context
 * and parameters exist only when a worker is launched. The processor still comes from its Provider
 * on every call.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class OutboxWorker_Factory {
  private final Provider<OutboxProcessor> processorProvider;

  private OutboxWorker_Factory(Provider<OutboxProcessor> processorProvider) {
    this.processorProvider = processorProvider;
  }

  public OutboxWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, processorProvider.get());
  }

  public static OutboxWorker_Factory create(Provider<OutboxProcessor> processorProvider) {
    return new OutboxWorker_Factory(processorProvider);
  }

  public static OutboxWorker newInstance(Context context, WorkerParameters params,
      OutboxProcessor processor) {
    return new OutboxWorker(context, params, processor);
  }
}
