/*
 * Supplies OutboxSubmitter instances wired to a cipher, a sender key resolver, the gateway API
 * service, a recipient directory, the outbox DAO and a clock. The factory holds one Provider per
 * dependency and resolves all six on each get(), passing them by position to newInstance(). Every
 * call therefore yields a new submitter with freshly obtained collaborators. Any reuse of a
 * cipher, gateway or DAO across submitters depends on what those providers return.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.crypto.SmsgCipher;
import org.zenvovan.messenger.core.db.dao.OutboxDao;
import org.zenvovan.messenger.core.network.GatewayApiService;

public final class OutboxSubmitter_Factory implements Factory<OutboxSubmitter> {
  private final Provider<SmsgCipher> cipherProvider;

  private final Provider<SenderKeyResolver> senderKeysProvider;

  private final Provider<GatewayApiService> gatewayProvider;

  private final Provider<RecipientDirectory> directoryProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<MessagingClock> clockProvider;

  /**
   * Private so that instances come only from create(). The providers are kept unresolved until
   * get().
   */
  private OutboxSubmitter_Factory(Provider<SmsgCipher> cipherProvider,
      Provider<SenderKeyResolver> senderKeysProvider, Provider<GatewayApiService> gatewayProvider,
      Provider<RecipientDirectory> directoryProvider, Provider<OutboxDao> outboxDaoProvider,
      Provider<MessagingClock> clockProvider) {
    this.cipherProvider = cipherProvider;
    this.senderKeysProvider = senderKeysProvider;
    this.gatewayProvider = gatewayProvider;
    this.directoryProvider = directoryProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public OutboxSubmitter get() {
    return newInstance(cipherProvider.get(), senderKeysProvider.get(), gatewayProvider.get(), directoryProvider.get(), outboxDaoProvider.get(), clockProvider.get());
  }

  public static OutboxSubmitter_Factory create(Provider<SmsgCipher> cipherProvider,
      Provider<SenderKeyResolver> senderKeysProvider, Provider<GatewayApiService> gatewayProvider,
      Provider<RecipientDirectory> directoryProvider, Provider<OutboxDao> outboxDaoProvider,
      Provider<MessagingClock> clockProvider) {
    return new OutboxSubmitter_Factory(cipherProvider, senderKeysProvider, gatewayProvider, directoryProvider, outboxDaoProvider, clockProvider);
  }

  /**
   * Parameter order mirrors the fields and the OutboxSubmitter constructor, with the cipher first
   * and the clock last. Code that already holds the dependencies can call this directly.
   */
  public static OutboxSubmitter newInstance(SmsgCipher cipher, SenderKeyResolver senderKeys,
      GatewayApiService gateway, RecipientDirectory directory, OutboxDao outboxDao,
      MessagingClock clock) {
    return new OutboxSubmitter(cipher, senderKeys, gateway, directory, outboxDao, clock);
  }
}
