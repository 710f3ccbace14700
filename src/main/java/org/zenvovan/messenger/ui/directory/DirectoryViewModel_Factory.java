/*
 * Creates DirectoryViewModel objects for Dagger: get() takes the RoomRepository from a provider
 * and passes it to the constructor through newInstance.
 */
package org.zenvovan.messenger.ui.directory;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.zenvovan.messenger.data.repository.RoomRepository;

public final class DirectoryViewModel_Factory implements Factory<DirectoryViewModel> {
  private final Provider<RoomRepository> repositoryProvider;

  private DirectoryViewModel_Factory(Provider<RoomRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DirectoryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Only stores the provider, and nothing is resolved until get() is called.
   */
  public static DirectoryViewModel_Factory create(Provider<RoomRepository> repositoryProvider) {
    return new DirectoryViewModel_Factory(repositoryProvider);
  }

  public static DirectoryViewModel newInstance(RoomRepository repository) {
    return new DirectoryViewModel(repository);
  }
}
