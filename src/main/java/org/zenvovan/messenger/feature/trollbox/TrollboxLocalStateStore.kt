/*
 * Reads and writes the trollbox send-cooldown deadline in epoch milliseconds.
 */
package org.zenvovan.messenger.feature.trollbox

interface TrollboxLocalStateStore {
    fun cooldownUntilMs(): Long

    fun setCooldownUntilMs(value: Long)
}
