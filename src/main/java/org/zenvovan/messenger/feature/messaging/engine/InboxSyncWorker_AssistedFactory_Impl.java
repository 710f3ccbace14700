/*
 * Implements InboxSyncWorker_AssistedFactory by forwarding to an InboxSyncWorker_Factory. The two
 * runtime values, Context and WorkerParameters, arrive through create and are passed to the
 * delegate, which adds the injected dependencies.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class InboxSyncWorker_AssistedFactory_Impl implements InboxSyncWorker_AssistedFactory {
  private final InboxSyncWorker_Factory delegateFactory;

  InboxSyncWorker_AssistedFactory_Impl(InboxSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public InboxSyncWorker create(Context p0, WorkerParameters p1) {
    // Arguments are passed on in the same order, context first.
    return delegateFactory.get(p0, p1);
  }

  /**
   * Wraps one new instance in InstanceFactory, so every get on the returned provider gives back
   * that same assisted factory.
   */
  public static Provider<InboxSyncWorker_AssistedFactory> create(
      InboxSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InboxSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but typed to Dagger's own Provider interface for callers that need that type.
   */
  public static dagger.internal.Provider<InboxSyncWorker_AssistedFactory> createFactoryProvider(
      InboxSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new InboxSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
