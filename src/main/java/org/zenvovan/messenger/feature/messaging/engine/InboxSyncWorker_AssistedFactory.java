package org.zenvovan.messenger.feature.messaging.engine;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Assisted factory — Hilt wires dependencies except `Context` + `WorkerParameters`, which the
 * WorkManager side fills in at creation. Using `@AssistedFactory` lets Hilt generate the boilerplate.
 */
@AssistedFactory
public interface InboxSyncWorker_AssistedFactory extends WorkerAssistedFactory<InboxSyncWorker> {
}
