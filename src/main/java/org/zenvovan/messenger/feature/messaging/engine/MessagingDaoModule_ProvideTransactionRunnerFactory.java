/*
 * Supplies a MessagingTransactionRunner to Dagger. Each get reads the OmegaDatabase provider and
 * asks the MessagingDaoModule instance to build the runner from that database.
 */
package org.zenvovan.messenger.feature.messaging.engine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.db.OmegaDatabase;

public final class MessagingDaoModule_ProvideTransactionRunnerFactory implements Factory<MessagingTransactionRunner> {
  private final Provider<OmegaDatabase> dbProvider;

  private MessagingDaoModule_ProvideTransactionRunnerFactory(Provider<OmegaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MessagingTransactionRunner get() {
    return provideTransactionRunner(dbProvider.get());
  }

  public static MessagingDaoModule_ProvideTransactionRunnerFactory create(
      Provider<OmegaDatabase> dbProvider) {
    return new MessagingDaoModule_ProvideTransactionRunnerFactory(dbProvider);
  }

  public static MessagingTransactionRunner provideTransactionRunner(OmegaDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so code
    // that runs work through the runner never gets null.
    return Preconditions.checkNotNullFromProvides(MessagingDaoModule.INSTANCE.provideTransactionRunner(db));
  }
}
