/*
 * Builds MessagingEngine instances from ten dependencies, holding one Provider for each matching
 * constructor argument. Callers obtain the factory only through create(), because its constructor
 * is private. create() stores the providers. Each later get() resolves every provider and hands
 * the results to newInstance(), which calls the MessagingEngine constructor directly. Nothing is
 * cached here, so every get() yields a new engine, and any sharing of collaborators between
 * engines comes from what each Provider returns.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.MessagesDao;
import org.zenvovan.messenger.core.db.dao.OutboxDao;
import org.zenvovan.messenger.core.db.dao.RoomsDao;

public final class MessagingEngine_Factory implements Factory<MessagingEngine> {
  private final Provider<Context> appContextProvider;

  private final Provider<SendDirectMessageUseCase> sendDirectProvider;

  private final Provider<SendTopicMessageUseCase> sendTopicProvider;

  private final Provider<DecryptPipeline> decryptPipelineProvider;

  private final Provider<InboxSyncService> syncServiceProvider;

  private final Provider<SubscribedTopics> subscribedTopicsProvider;

  private final Provider<MessagesDao> messagesDaoProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<RoomsDao> roomsDaoProvider;

  private final Provider<MessagingClock> clockProvider;

  /**
   * Stores the providers without resolving them, so no dependency is created until get() runs. A
   * null provider is accepted here and fails only when get() dereferences it.
   */
  private MessagingEngine_Factory(Provider<Context> appContextProvider,
      Provider<SendDirectMessageUseCase> sendDirectProvider,
      Provider<SendTopicMessageUseCase> sendTopicProvider,
      Provider<DecryptPipeline> decryptPipelineProvider,
      Provider<InboxSyncService> syncServiceProvider,
      Provider<SubscribedTopics> subscribedTopicsProvider,
      Provider<MessagesDao> messagesDaoProvider, Provider<OutboxDao> outboxDaoProvider,
      Provider<RoomsDao> roomsDaoProvider, Provider<MessagingClock> clockProvider) {
    this.appContextProvider = appContextProvider;
    this.sendDirectProvider = sendDirectProvider;
    this.sendTopicProvider = sendTopicProvider;
    this.decryptPipelineProvider = decryptPipelineProvider;
    this.syncServiceProvider = syncServiceProvider;
    this.subscribedTopicsProvider = subscribedTopicsProvider;
    this.messagesDaoProvider = messagesDaoProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.roomsDaoProvider = roomsDaoProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public MessagingEngine get() {
    // Providers are resolved left to right in Java argument order, so if one throws, the providers
    // after it are never called and no engine is built.
    return newInstance(appContextProvider.get(), sendDirectProvider.get(), sendTopicProvider.get(), decryptPipelineProvider.get(), syncServiceProvider.get(), subscribedTopicsProvider.get(), messagesDaoProvider.get(), outboxDaoProvider.get(), roomsDaoProvider.get(), clockProvider.get());
  }

  public static MessagingEngine_Factory create(Provider<Context> appContextProvider,
      Provider<SendDirectMessageUseCase> sendDirectProvider,
      Provider<SendTopicMessageUseCase> sendTopicProvider,
      Provider<DecryptPipeline> decryptPipelineProvider,
      Provider<InboxSyncService> syncServiceProvider,
      Provider<SubscribedTopics> subscribedTopicsProvider,
      Provider<MessagesDao> messagesDaoProvider, Provider<OutboxDao> outboxDaoProvider,
      Provider<RoomsDao> roomsDaoProvider, Provider<MessagingClock> clockProvider) {
    return new MessagingEngine_Factory(appContextProvider, sendDirectProvider, sendTopicProvider, decryptPipelineProvider, syncServiceProvider, subscribedTopicsProvider, messagesDaoProvider, outboxDaoProvider, roomsDaoProvider, clockProvider);
  }

  /**
   * Lets callers that already hold all ten dependencies build an engine directly, bypassing the
   * providers. get() also funnels through here, so construction happens in one place.
   */
  public static MessagingEngine newInstance(Context appContext,
      SendDirectMessageUseCase sendDirect, SendTopicMessageUseCase sendTopic,
      DecryptPipeline decryptPipeline, InboxSyncService syncService,
      SubscribedTopics subscribedTopics, MessagesDao messagesDao, OutboxDao outboxDao,
      RoomsDao roomsDao, MessagingClock clock) {
    return new MessagingEngine(appContext, sendDirect, sendTopic, decryptPipeline, syncService, subscribedTopics, messagesDao, outboxDao, roomsDao, clock);
  }
}
