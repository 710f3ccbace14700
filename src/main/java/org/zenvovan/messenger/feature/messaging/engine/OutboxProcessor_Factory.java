/*
 * Supplies OutboxProcessor instances built from an outbox DAO, an OutboxSubmitter and a clock.
 * create() wraps the three providers, and get() resolves them in that order and passes the results
 * to newInstance(), which calls the constructor. Each get() returns a new processor.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.OutboxDao;

public final class OutboxProcessor_Factory implements Factory<OutboxProcessor> {
  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<OutboxSubmitter> submitterProvider;

  private final Provider<MessagingClock> clockProvider;

  private OutboxProcessor_Factory(Provider<OutboxDao> outboxDaoProvider,
      Provider<OutboxSubmitter> submitterProvider, Provider<MessagingClock> clockProvider) {
    this.outboxDaoProvider = outboxDaoProvider;
    this.submitterProvider = submitterProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public OutboxProcessor get() {
    // A provider that throws stops construction before the later providers run, so the clock is
    // resolved only after the DAO and submitter providers succeed.
    return newInstance(outboxDaoProvider.get(), submitterProvider.get(), clockProvider.get());
  }

  public static OutboxProcessor_Factory create(Provider<OutboxDao> outboxDaoProvider,
      Provider<OutboxSubmitter> submitterProvider, Provider<MessagingClock> clockProvider) {
    return new OutboxProcessor_Factory(outboxDaoProvider, submitterProvider, clockProvider);
  }

  public static OutboxProcessor newInstance(OutboxDao outboxDao, OutboxSubmitter submitter,
      MessagingClock clock) {
    return new OutboxProcessor(outboxDao, submitter, clock);
  }
}
