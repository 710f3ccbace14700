/*
 * Adds the worker's assisted factory to a string-keyed Dagger map. The key must equal the worker's
 * fully qualified class name, because that string is used to look the factory up when a worker is
 * created.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface InboxSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.zenvovan.messenger.feature.messaging.engine.InboxSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      InboxSyncWorker_AssistedFactory factory);
}
