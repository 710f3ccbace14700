package org.zenvovan.messenger.feature.messaging;

public final class R {

  private R() {}
}
