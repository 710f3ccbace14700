/*
 * Dagger factory for AssetThemeRepository, pairing an Android Context with a
 * ThemeSignatureVerifier. create stores both providers. get resolves them in constructor order and
 * passes them to newInstance, which calls the constructor directly. No instance is cached, so each
 * get returns a new repository.
 */
package org.zenvovan.messenger.core.theme;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AssetThemeRepository_Factory implements Factory<AssetThemeRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ThemeSignatureVerifier> signatureVerifierProvider;

  private AssetThemeRepository_Factory(Provider<Context> contextProvider,
      Provider<ThemeSignatureVerifier> signatureVerifierProvider) {
    this.contextProvider = contextProvider;
    this.signatureVerifierProvider = signatureVerifierProvider;
  }

  @Override
  public AssetThemeRepository get() {
    // The Context comes first and the verifier second, matching the parameter order of
    // newInstance.
    return newInstance(contextProvider.get(), signatureVerifierProvider.get());
  }

  public static AssetThemeRepository_Factory create(Provider<Context> contextProvider,
      Provider<ThemeSignatureVerifier> signatureVerifierProvider) {
    return new AssetThemeRepository_Factory(contextProvider, signatureVerifierProvider);
  }

  public static AssetThemeRepository newInstance(Context context,
      ThemeSignatureVerifier signatureVerifier) {
    return new AssetThemeRepository(context, signatureVerifier);
  }
}
