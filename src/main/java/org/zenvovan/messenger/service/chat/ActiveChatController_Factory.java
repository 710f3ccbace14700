/*
 * Supplies ActiveChatController instances to the Dagger graph: get() takes a Context from the
 * stored provider and passes it to newInstance, which calls the constructor.
 */
package org.zenvovan.messenger.service.chat;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ActiveChatController_Factory implements Factory<ActiveChatController> {
  private final Provider<Context> contextProvider;

  private ActiveChatController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ActiveChatController get() {
    // The context is requested again on each call, so each get() builds a separate controller.
    return newInstance(contextProvider.get());
  }

  public static ActiveChatController_Factory create(Provider<Context> contextProvider) {
    return new ActiveChatController_Factory(contextProvider);
  }

  public static ActiveChatController newInstance(Context context) {
    return new ActiveChatController(context);
  }
}
