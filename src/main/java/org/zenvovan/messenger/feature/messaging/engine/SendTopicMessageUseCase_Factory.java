/*
 * Supplies SendTopicMessageUseCase instances from a transaction runner, the outbox and messages
 * DAOs, a clock and a message sequence store. It mirrors the direct-message factory but has no
 * recipient directory dependency. Each get() resolves the five providers in order and constructs a
 * new use case through newInstance(), with nothing cached between calls.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.MessagesDao;
import org.zenvovan.messenger.core.db.dao.OutboxDao;

public final class SendTopicMessageUseCase_Factory implements Factory<SendTopicMessageUseCase> {
  private final Provider<MessagingTransactionRunner> transactionsProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<MessagesDao> messagesDaoProvider;

  private final Provider<MessagingClock> clockProvider;

  private final Provider<MessageSequenceStore> sequenceStoreProvider;

  /**
   * Private so that create() is the only entry point. The providers are stored unresolved, so none
   * of the five dependencies is built until get() runs.
   */
  private SendTopicMessageUseCase_Factory(Provider<MessagingTransactionRunner> transactionsProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<MessagesDao> messagesDaoProvider,
      Provider<MessagingClock> clockProvider,
      Provider<MessageSequenceStore> sequenceStoreProvider) {
    this.transactionsProvider = transactionsProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.messagesDaoProvider = messagesDaoProvider;
    this.clockProvider = clockProvider;
    this.sequenceStoreProvider = sequenceStoreProvider;
  }

  @Override
  public SendTopicMessageUseCase get() {
    // Resolution follows argument order, so a failing transaction runner provider prevents the
    // DAO, clock and sequence store providers from being called.
    return newInstance(transactionsProvider.get(), outboxDaoProvider.get(), messagesDaoProvider.get(), clockProvider.get(), sequenceStoreProvider.get());
  }

  public static SendTopicMessageUseCase_Factory create(
      Provider<MessagingTransactionRunner> transactionsProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<MessagesDao> messagesDaoProvider,
      Provider<MessagingClock> clockProvider,
      Provider<MessageSequenceStore> sequenceStoreProvider) {
    return new SendTopicMessageUseCase_Factory(transactionsProvider, outboxDaoProvider, messagesDaoProvider, clockProvider, sequenceStoreProvider);
  }

  public static SendTopicMessageUseCase newInstance(MessagingTransactionRunner transactions,
      OutboxDao outboxDao, MessagesDao messagesDao, MessagingClock clock,
      MessageSequenceStore sequenceStore) {
    return new SendTopicMessageUseCase(transactions, outboxDao, messagesDao, clock, sequenceStore);
  }
}
