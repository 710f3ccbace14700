/*
 * Dagger factory for SampleListingRepository, which takes no dependencies, so one shared factory
 * serves all callers and each get calls the no-argument constructor.
 */
package org.zenvovan.messenger.ui.marketplace;

import dagger.internal.Factory;

public final class SampleListingRepository_Factory implements Factory<SampleListingRepository> {
  @Override
  public SampleListingRepository get() {
    return newInstance();
  }

  public static SampleListingRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SampleListingRepository newInstance() {
    return new SampleListingRepository();
  }

  /**
   * INSTANCE is created once, when create first touches InstanceHolder.
   */
  private static final class InstanceHolder {
    static final SampleListingRepository_Factory INSTANCE = new SampleListingRepository_Factory();
  }
}
