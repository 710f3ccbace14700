/*
 * Holds the recipient address and body text of a direct-message draft.
 */
package org.zenvovan.messenger.ui.dm

data class DmComposeState(
    val recipient: String = "",
    val body: String = "",
)
