/*
 * Forwards clicks for one id to a replaceable callback.
 */
package org.zenvovan.messenger.ui.marketplace

internal class MarkerClickRelay(
    val id: String,
    var onClick: () -> Unit,
) {
    /**
     * Reads onClick at call time, so reassigning it redirects later clicks.
     */
    fun dispatch() {
        onClick()
    }
}
