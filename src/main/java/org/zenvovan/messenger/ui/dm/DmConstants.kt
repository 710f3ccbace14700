/*
 * Upper character limits for a DM recipient address and message body.
 */
package org.zenvovan.messenger.ui.dm

internal const val DM_RECIPIENT_MAX_CHARS = 128

internal const val DM_BODY_MAX_CHARS = 4096
