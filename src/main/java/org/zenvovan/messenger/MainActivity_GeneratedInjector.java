/*
 * Exposes one method that injects dependencies into a MainActivity.
 */
package org.zenvovan.messenger;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
