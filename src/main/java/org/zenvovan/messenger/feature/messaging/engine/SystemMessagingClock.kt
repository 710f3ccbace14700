/*
 * Supplies MessagingClock time from the system wall clock.
 */
package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SystemMessagingClock @Inject constructor() : MessagingClock {
    /**
     * Integer division truncates, so 1999 ms gives 1.
     */
    override fun nowEpochSeconds(): Long = System.currentTimeMillis() / 1000L
}
