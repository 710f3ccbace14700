/*
 * Callbacks that an implementer receives for incoming text, a failure cause, and closure.
 */
package org.zenvovan.messenger.core.network

interface WebSocketListener {
    fun onMessage(text: String)
    fun onFailure(cause: Throwable)
    fun onClosed()
}
