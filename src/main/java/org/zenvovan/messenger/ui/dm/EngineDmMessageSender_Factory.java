package org.zenvovan.messenger.ui.dm;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.feature.messaging.engine.SendDirectMessageUseCase;

/**
 * Builds an EngineDmMessageSender that wraps the SendDirectMessageUseCase taken from its provider.
 */
public final class EngineDmMessageSender_Factory implements Factory<EngineDmMessageSender> {
  private final Provider<SendDirectMessageUseCase> sendDirectMessageUseCaseProvider;

  private EngineDmMessageSender_Factory(
      Provider<SendDirectMessageUseCase> sendDirectMessageUseCaseProvider) {
    this.sendDirectMessageUseCaseProvider = sendDirectMessageUseCaseProvider;
  }

  /**
   * The use case is fetched again on each call, and a new sender is returned every time.
   */
  @Override
  public EngineDmMessageSender get() {
    return newInstance(sendDirectMessageUseCaseProvider.get());
  }

  public static EngineDmMessageSender_Factory create(
      Provider<SendDirectMessageUseCase> sendDirectMessageUseCaseProvider) {
    return new EngineDmMessageSender_Factory(sendDirectMessageUseCaseProvider);
  }

  public static EngineDmMessageSender newInstance(
      SendDirectMessageUseCase sendDirectMessageUseCase) {
    return new EngineDmMessageSender(sendDirectMessageUseCase);
  }
}
