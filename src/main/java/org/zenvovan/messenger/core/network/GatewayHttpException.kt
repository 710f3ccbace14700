/*
 * Reports a failed gateway HTTP call as an IOException, keeping the status code and an optional
 * retry delay as fields.
 */
package org.zenvovan.messenger.core.network

import java.io.IOException

class GatewayHttpException(
    val code: Int,
    method: String,
    path: String,
    responseBody: String,
    val retryAfterMillis: Long?,
) : IOException(
    buildString {
        append(method)
        append(' ')
        append(path)
        append(" failed with HTTP ")
        append(code)
        /**
         * The body is cut to 160 characters before trimming, so a body of only whitespace adds no
         * ": " suffix.
         */
        val snippet = responseBody.take(160).trim()
        if (snippet.isNotEmpty()) {
            append(": ")
            append(snippet)
        }
    },
)
