package org.zenvovan.messenger.core.db;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.zenvovan.messenger.core.crypto.DatabasePassphraseProvider;

/**
 * Delegates to DatabaseModule.provideOmegaDatabase, fetching the context and the passphrase
 * provider from their providers each time.
 */
public final class DatabaseModule_ProvideOmegaDatabaseFactory implements Factory<OmegaDatabase> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabasePassphraseProvider> passphraseProviderProvider;

  private DatabaseModule_ProvideOmegaDatabaseFactory(Provider<Context> contextProvider,
      Provider<DatabasePassphraseProvider> passphraseProviderProvider) {
    this.contextProvider = contextProvider;
    this.passphraseProviderProvider = passphraseProviderProvider;
  }

  @Override
  public OmegaDatabase get() {
    return provideOmegaDatabase(contextProvider.get(), passphraseProviderProvider.get());
  }

  public static DatabaseModule_ProvideOmegaDatabaseFactory create(Provider<Context> contextProvider,
      Provider<DatabasePassphraseProvider> passphraseProviderProvider) {
    return new DatabaseModule_ProvideOmegaDatabaseFactory(contextProvider, passphraseProviderProvider);
  }

  public static OmegaDatabase provideOmegaDatabase(Context context,
      DatabasePassphraseProvider passphraseProvider) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideOmegaDatabase(context, passphraseProvider));
  }
}
