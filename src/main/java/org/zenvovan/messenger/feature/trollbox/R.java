package org.zenvovan.messenger.feature.trollbox;

public final class R {

    private R() {
        // Prevent instantiation
    }
}
