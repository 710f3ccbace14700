/*
 * Builds DecryptPipeline for Dagger from four providers: the SmsgCipher, the SmsgKeyVault, the
 * MessagesDao and the MessagingClock. The graph gets a factory from create. Each get reads all
 * four providers in that order and passes them to newInstance, which forwards them to the pipeline
 * constructor unchanged.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.crypto.SmsgCipher;
import org.zenvovan.messenger.core.crypto.SmsgKeyVault;
import org.zenvovan.messenger.core.db.dao.MessagesDao;

public final class DecryptPipeline_Factory implements Factory<DecryptPipeline> {
  private final Provider<SmsgCipher> cipherProvider;

  private final Provider<SmsgKeyVault> vaultProvider;

  private final Provider<MessagesDao> messagesDaoProvider;

  /**
   * MessagingClock is in the same package, so the pipeline and the sequence and cursor stores can
   * be handed the same clock binding.
   */
  private final Provider<MessagingClock> clockProvider;

  private DecryptPipeline_Factory(Provider<SmsgCipher> cipherProvider,
      Provider<SmsgKeyVault> vaultProvider, Provider<MessagesDao> messagesDaoProvider,
      Provider<MessagingClock> clockProvider) {
    this.cipherProvider = cipherProvider;
    this.vaultProvider = vaultProvider;
    this.messagesDaoProvider = messagesDaoProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public DecryptPipeline get() {
    // All four providers are read on every call, so a new pipeline is built each time; cipher,
    // vault, DAO or clock are shared only if the graph scopes them.
    return newInstance(cipherProvider.get(), vaultProvider.get(), messagesDaoProvider.get(), clockProvider.get());
  }

  public static DecryptPipeline_Factory create(Provider<SmsgCipher> cipherProvider,
      Provider<SmsgKeyVault> vaultProvider, Provider<MessagesDao> messagesDaoProvider,
      Provider<MessagingClock> clockProvider) {
    return new DecryptPipeline_Factory(cipherProvider, vaultProvider, messagesDaoProvider, clockProvider);
  }

  /**
   * Argument order must stay cipher, vault, DAO, clock to match the constructor; swapping two
   * arguments of distinct types would not compile.
   */
  public static DecryptPipeline newInstance(SmsgCipher cipher, SmsgKeyVault vault,
      MessagesDao messagesDao, MessagingClock clock) {
    return new DecryptPipeline(cipher, vault, messagesDao, clock);
  }
}
