/*
 * Adds the OutboxWorker assisted factory to a map of worker factories, keyed by the worker's fully
 * qualified class name. The key must be updated whenever that class moves or is renamed.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface OutboxWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.zenvovan.messenger.feature.messaging.engine.OutboxWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(OutboxWorker_AssistedFactory factory);
}
