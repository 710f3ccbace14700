/*
 * Scales a positive base polling delay by a random whole-number percentage so repeated polls don't
 * all fire at the same interval.
 */
package org.zenvovan.messenger.feature.messaging.engine

import kotlin.math.roundToLong
import kotlin.random.Random

object PollingJitter {

    // Polling delay is scaled by a random factor in the range 80%..120%.
    private const val MIN_PERCENT: Int = 80
    private const val MAX_PERCENT: Int = 120

    fun jitteredDelayMillis(baseDelayMillis: Long, random: Random = Random.Default): Long {
        require(baseDelayMillis > 0L) { "baseDelayMillis must be > 0" }
        // nextInt excludes its upper bound, so the +1 lets 120 itself be drawn.
        val percent = random.nextInt(MIN_PERCENT, MAX_PERCENT + 1)
        // For example, 5000 ms at 93% gives 4650 ms.
        return (baseDelayMillis.toDouble() * (percent.toDouble() / 100.0)).roundToLong()
    }
}
