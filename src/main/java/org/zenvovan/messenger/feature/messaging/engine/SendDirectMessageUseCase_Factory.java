/*
 * Supplies SendDirectMessageUseCase instances from six dependencies: a transaction runner, the
 * outbox and messages DAOs, a recipient directory, a clock and a message sequence store. create()
 * stores one Provider per dependency. get() resolves them all in declaration order and passes them
 * to newInstance(), which calls the constructor in the same order, so each call returns a new use
 * case.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.MessagesDao;
import org.zenvovan.messenger.core.db.dao.OutboxDao;

public final class SendDirectMessageUseCase_Factory implements Factory<SendDirectMessageUseCase> {
  /**
   * Typed as the MessagingTransactionRunner abstraction rather than a concrete runner, so the use
   * case receives whichever implementation is bound for that type.
   */
  private final Provider<MessagingTransactionRunner> transactionsProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<MessagesDao> messagesDaoProvider;

  private final Provider<RecipientDirectory> directoryProvider;

  private final Provider<MessagingClock> clockProvider;

  private final Provider<MessageSequenceStore> sequenceStoreProvider;

  private SendDirectMessageUseCase_Factory(
      Provider<MessagingTransactionRunner> transactionsProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<MessagesDao> messagesDaoProvider,
      Provider<RecipientDirectory> directoryProvider, Provider<MessagingClock> clockProvider,
      Provider<MessageSequenceStore> sequenceStoreProvider) {
    this.transactionsProvider = transactionsProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.messagesDaoProvider = messagesDaoProvider;
    this.directoryProvider = directoryProvider;
    this.clockProvider = clockProvider;
    this.sequenceStoreProvider = sequenceStoreProvider;
  }

  @Override
  public SendDirectMessageUseCase get() {
    return newInstance(transactionsProvider.get(), outboxDaoProvider.get(), messagesDaoProvider.get(), directoryProvider.get(), clockProvider.get(), sequenceStoreProvider.get());
  }

  public static SendDirectMessageUseCase_Factory create(
      Provider<MessagingTransactionRunner> transactionsProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<MessagesDao> messagesDaoProvider,
      Provider<RecipientDirectory> directoryProvider, Provider<MessagingClock> clockProvider,
      Provider<MessageSequenceStore> sequenceStoreProvider) {
    return new SendDirectMessageUseCase_Factory(transactionsProvider, outboxDaoProvider, messagesDaoProvider, directoryProvider, clockProvider, sequenceStoreProvider);
  }

  /**
   * Takes a RecipientDirectory in fourth position, which the topic variant does not. Callers
   * holding all six dependencies can use this to build the use case without providers.
   */
  public static SendDirectMessageUseCase newInstance(MessagingTransactionRunner transactions,
      OutboxDao outboxDao, MessagesDao messagesDao, RecipientDirectory directory,
      MessagingClock clock, MessageSequenceStore sequenceStore) {
    return new SendDirectMessageUseCase(transactions, outboxDao, messagesDao, directory, clock, sequenceStore);
  }
}
