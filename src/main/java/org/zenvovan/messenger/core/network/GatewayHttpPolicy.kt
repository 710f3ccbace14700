package org.zenvovan.messenger.core.network

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/** Content type of every JSON request body sent to the gateway or the daemon. */
val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

/**
 * HTTP statuses that mean the session token was refused: the token is invalidated and the
 * request is sent once more with a fresh one.
 */
internal val AUTH_RENEW_STATUS_CODES = setOf(401, 403)

/** HTTP statuses after which an idempotent GET is retried. */
internal val RETRYABLE_HTTP_STATUS_CODES = setOf(408, 429, 500, 502, 503, 504)
