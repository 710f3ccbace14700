package org.zenvovan.messenger.feature.messaging.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts OutboxWorker_Factory to the assisted interface. Context and WorkerParameters arrive per
 * call, and the processor comes from the delegate's provider.
 */
public final class OutboxWorker_AssistedFactory_Impl implements OutboxWorker_AssistedFactory {
  private final OutboxWorker_Factory delegateFactory;

  OutboxWorker_AssistedFactory_Impl(OutboxWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public OutboxWorker create(Context p0, WorkerParameters p1) {
    return delegateFactory.get(p0, p1);
  }

  public static Provider<OutboxWorker_AssistedFactory> create(
      OutboxWorker_Factory delegateFactory) {
    return InstanceFactory.create(new OutboxWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<OutboxWorker_AssistedFactory> createFactoryProvider(
      OutboxWorker_Factory delegateFactory) {
    return InstanceFactory.create(new OutboxWorker_AssistedFactory_Impl(delegateFactory));
  }
}
