/*
 * Declares the single method through which an ActiveChatService receives its injected members.
 */
package org.zenvovan.messenger.service.chat;

public interface ActiveChatService_GeneratedInjector {
  void injectActiveChatService(ActiveChatService activeChatService);
}
