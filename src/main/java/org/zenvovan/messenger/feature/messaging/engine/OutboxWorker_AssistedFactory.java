/*
 * Declares the assisted factory that creates OutboxWorker instances from runtime worker arguments.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface OutboxWorker_AssistedFactory extends WorkerAssistedFactory<OutboxWorker> {}
