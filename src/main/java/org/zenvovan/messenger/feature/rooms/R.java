package org.zenvovan.messenger.feature.rooms;

public final class R {

    private R() {
        // Prevent instantiation
    }
}
