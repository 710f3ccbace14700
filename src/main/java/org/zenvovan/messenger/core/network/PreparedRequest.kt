package org.zenvovan.messenger.core.network

import okhttp3.Request

/**
 * A gateway request ready to send, with the session token it was signed with; null when the
 * path needs no authentication.
 */
internal data class PreparedRequest(
    val request: Request,
    val token: String? = null,
)
