package org.zenvovan.messenger.start

import androidx.work.impl.WorkManagerImpl
import org.zenvovan.messenger.stubs.keystore.AndroidKeyStoreStandIn

/**
 * Runs inside Robolectric's sandbox before each application is created (StandInRunner calls it):
 * what a device gives a freshly started app. The AndroidKeyStore stand-in is registered, and no
 * WorkManager is left from an earlier application of the same JVM, so the app's own
 * Configuration.Provider builds it again.
 */
object FreshDevice {
    @JvmStatic
    fun beforeApplication() {
        AndroidKeyStoreStandIn.install()
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }
}
