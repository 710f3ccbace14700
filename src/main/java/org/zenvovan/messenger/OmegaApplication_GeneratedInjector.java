/*
 * Exposes one method that injects dependencies into an OmegaApplication.
 */
package org.zenvovan.messenger;

public interface OmegaApplication_GeneratedInjector {
  void injectOmegaApplication(OmegaApplication omegaApplication);
}
