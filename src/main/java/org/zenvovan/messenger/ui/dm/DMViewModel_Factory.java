/*
 * Turns six injected providers into DMViewModel objects for Dagger. create only stores the
 * providers, and get resolves them and forwards the values to newInstance, which passes them in
 * order to the DMViewModel constructor. newInstance can also be called directly with ready-made
 * dependencies, which skips the providers.
 */
package org.zenvovan.messenger.ui.dm;

import android.content.Context;
import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.dao.MessagesDao;
import org.zenvovan.messenger.core.db.dao.OutboxDao;

/**
 * Builds a DMViewModel from the messages and outbox DAOs, the message sender, the sender-address
 * resolver, the application context and a SavedStateHandle.
 */
public final class DMViewModel_Factory implements Factory<DMViewModel> {
  /**
   * Each provider field is final and set once in the private constructor, and the factory holds no
   * other state, so one instance can serve repeated get() calls.
   */
  private final Provider<MessagesDao> messagesDaoProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<DmMessageSender> messageSenderProvider;

  private final Provider<DmSenderAddressResolver> senderAddressResolverProvider;

  private final Provider<Context> appContextProvider;

  /**
   * The SavedStateHandle comes from a provider like the DAOs, so the view model gets whichever
   * handle the graph supplies when get() runs.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Private, so instances come only from create, which takes the parameters in the same order.
   */
  private DMViewModel_Factory(Provider<MessagesDao> messagesDaoProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<DmMessageSender> messageSenderProvider,
      Provider<DmSenderAddressResolver> senderAddressResolverProvider,
      Provider<Context> appContextProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.messagesDaoProvider = messagesDaoProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.messageSenderProvider = messageSenderProvider;
    this.senderAddressResolverProvider = senderAddressResolverProvider;
    this.appContextProvider = appContextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  /**
   * Reads all six providers on every call, in constructor order, and returns a new view model
   * each time.
   */
  @Override
  public DMViewModel get() {
    return newInstance(messagesDaoProvider.get(), outboxDaoProvider.get(), messageSenderProvider.get(), senderAddressResolverProvider.get(), appContextProvider.get(), savedStateHandleProvider.get());
  }

  public static DMViewModel_Factory create(Provider<MessagesDao> messagesDaoProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<DmMessageSender> messageSenderProvider,
      Provider<DmSenderAddressResolver> senderAddressResolverProvider,
      Provider<Context> appContextProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DMViewModel_Factory(messagesDaoProvider, outboxDaoProvider, messageSenderProvider, senderAddressResolverProvider, appContextProvider, savedStateHandleProvider);
  }

  /**
   * All six arguments are passed through unchanged and unchecked, so a null here reaches the
   * DMViewModel constructor as is.
   */
  public static DMViewModel newInstance(MessagesDao messagesDao, OutboxDao outboxDao,
      DmMessageSender messageSender, DmSenderAddressResolver senderAddressResolver,
      Context appContext, SavedStateHandle savedStateHandle) {
    return new DMViewModel(messagesDao, outboxDao, messageSender, senderAddressResolver, appContext, savedStateHandle);
  }
}
