/*
 * Declares suspending bootstrap and shutdown calls plus a read-only running flag.
 */
package org.zenvovan.messenger.service.tor

interface TorRuntime {

    val isRunning: Boolean

    suspend fun bootstrap()

    suspend fun shutdown()
}
