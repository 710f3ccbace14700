/*
 * Gives typed gateway API calls and a WebSocket connection against the active shared-node profile.
 * Each HTTP call turns into a GET or POST that goes through execute. execute reads the profile
 * once, then loops. On each pass, prepareRequest builds a fresh request and signs it when the path
 * needs auth. A rejected token is renewed once per call, and GETs are retried on timeouts or
 * retryable statuses with capped backoff. JSON bodies are encoded and decoded around execute.
 * Failed WebSocket upgrades with an auth-renewal status invalidate the token in the background
 * through callbackScope.
 */
package org.zenvovan.messenger.core.network

import dagger.Lazy
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.zenvovan.messenger.core.network.auth.GATEWAY_AUTHORIZATION_HEADER
import org.zenvovan.messenger.core.network.auth.GatewayAuthenticator
import org.zenvovan.messenger.core.network.auth.GatewayRequestSigner

@Singleton
class OkHttpGatewayClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val configHolder: SharedNodeConfigHolder,
    private val json: Json,
    private val gatewayAuthenticator: Lazy<GatewayAuthenticator>,
    private val gatewayRequestSigner: GatewayRequestSigner,
) : OmegaHttpClient, GatewayApiService {
    /**
     * SupervisorJob keeps one failed invalidation launch from cancelling the others. The scope
     * exists because OkHttp's onFailure callback cannot suspend.
     */
    private val callbackScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The factory runs on every attempt, so each retry gets a newly built and newly signed request
     * for the same profile.
     */
    override suspend fun get(path: String): String = withContext(Dispatchers.IO) {
        execute(method = "GET", path = path, maxAttempts = 3) { profile ->
            Request.Builder()
                .url(buildUrl(profile = profile, path = path))
                .header("Accept", "application/json")
                .get()
                .build()
        }
    }

    override suspend fun post(path: String, body: String): String = withContext(Dispatchers.IO) {
        // With one attempt no transport retry happens, but the single auth-renewal retry in
        // execute can still send the body a second time.
        execute(method = "POST", path = path, maxAttempts = 1) { profile ->
            Request.Builder()
                .url(buildUrl(profile = profile, path = path))
                .header("Accept", "application/json")
                .post(body.toRequestBody(JSON_MEDIA_TYPE))
                .build()
        }
    }

    override suspend fun connectWebSocket(
        url: String,
        listener: WebSocketListener,
    ): OmegaWebSocketConnection {
        val baseRequest = Request.Builder()
            .url(url)
            .build()
        // The check uses the encoded path of the full caller-supplied URL, not a path built from
        // the profile.
        val request = if (requiresAuthentication(path = baseRequest.url.encodedPath)) {
            val authenticator = gatewayAuthenticator.get()
            val authenticated = authenticator.refreshIfNeeded()
            gatewayRequestSigner.authenticate(request = baseRequest, token = authenticated)
        } else {
            baseRequest
        }
        val socket = okHttpClient.newWebSocket(
            request,
            object : okhttp3.WebSocketListener() {
                override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
                    listener.onMessage(text)
                }

                override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
                    listener.onClosed()
                }

                override fun onFailure(
                    webSocket: okhttp3.WebSocket,
                    t: Throwable,
                    response: okhttp3.Response?,
                ) {
                    // An auth renewal status on the upgrade invalidates the token that was sent.
                    if (response?.code in AUTH_RENEW_STATUS_CODES) {
                        // Takes the text after the first space of the sent header, so a value like
                        // "Bearer abc" gives "abc". A value with no space, or nothing after it,
                        // gives null.
                        val rejectedToken = request.header(GATEWAY_AUTHORIZATION_HEADER)
                            ?.substringAfter(' ', missingDelimiterValue = "")
                            ?.takeIf { it.isNotBlank() }
                        // Invalidation is fire-and-forget, and the caller's onFailure below runs
                        // without waiting for it.
                        callbackScope.launch {
                            gatewayAuthenticator.get().invalidate(expectedToken = rejectedToken)
                        }
                    }
                    // The listener is told of every failure, whatever the status was.
                    listener.onFailure(t)
                }
            },
        )
        // Callers only get close and cancel; sending goes through no path here.
        return object : OmegaWebSocketConnection {
            override fun close(code: Int, reason: String): Boolean = socket.close(code, reason)

            override fun cancel() {
                socket.cancel()
            }
        }
    }

    /**
     * "/health" is exempt in requiresAuthentication, so this call is never signed.
     */
    override suspend fun health(): HealthResponse =
        json.decodeFromString(
            HealthResponse.serializer(),
            get(path = "/health"),
        )

    override suspend fun rooms(
        cursor: String?,
        flags: String?,
    ): RoomsPage {
        // An over-long cursor fails with IllegalArgumentException before any network work. A null
        // cursor skips the check and is left out of the query.
        val validatedCursor = cursor?.let {
            require(it.length <= ROOMS_CURSOR_MAX_LENGTH) { "rooms cursor exceeds $ROOMS_CURSOR_MAX_LENGTH characters" }
            cursor
        }
        return json.decodeFromString(
            RoomsPage.serializer(),
            withContext(Dispatchers.IO) {
                // The page size is fixed by ROOMS_PAGE_SIZE. A null flags value is dropped by
                // buildUrl.
                execute(method = "GET", path = "/rooms", maxAttempts = 3) { profile ->
                    val url = buildUrl(
                        profile = profile,
                        path = "/rooms",
                        queryParameters = listOf(
                            "cursor" to validatedCursor,
                            "limit" to ROOMS_PAGE_SIZE.toString(),
                            "flags" to flags,
                        ),
                    )
                    Request.Builder()
                        .url(url)
                        .header("Accept", "application/json")
                        .get()
                        .build()
                }
            },
        )
    }

    override suspend fun messages(
        topic: String,
        cursor: String?,
    ): MessagesPage = json.decodeFromString(
        MessagesPage.serializer(),
        withContext(Dispatchers.IO) {
            // topic is always sent; cursor is omitted when null.
            execute(method = "GET", path = "/messages", maxAttempts = 3) { profile ->
                val url = buildUrl(
                    profile = profile,
                    path = "/messages",
                    queryParameters = listOf(
                        "topic" to topic,
                        "cursor" to cursor,
                    ),
                )
                Request.Builder()
                    .url(url)
                    .header("Accept", "application/json")
                    .get()
                    .build()
            }
        },
    )

    /**
     * Goes through post, so a send gets one transport attempt.
     */
    override suspend fun send(request: SendEnvelopeRequest): SendEnvelopeResult {
        val payload = json.encodeToString(SendEnvelopeRequest.serializer(), request)
        return json.decodeFromString(SendEnvelopeResult.serializer(), post(path = "/send", body = payload))
    }

    override suspend fun trollbox(
        cursor: String?,
        limit: Int,
    ): TrollboxPage {
        // For example, 0 or 51 throws IllegalArgumentException before any request is made.
        require(limit in 1..50) { "trollbox limit must be in 1..50" }
        return json.decodeFromString(
            TrollboxPage.serializer(),
            withContext(Dispatchers.IO) {
                execute(method = "GET", path = "/trollbox", maxAttempts = 3) { profile ->
                    val url = buildUrl(
                        profile = profile,
                        path = "/trollbox",
                        queryParameters = listOf(
                            "cursor" to cursor,
                            "limit" to limit.toString(),
                        ),
                    )
                    Request.Builder()
                        .url(url)
                        .header("Accept", "application/json")
                        .get()
                        .build()
                }
            },
        )
    }

    override suspend fun trollboxSend(request: TrollboxSendRequest): TrollboxSendResult {
        val payload = json.encodeToString(TrollboxSendRequest.serializer(), request)
        return json.decodeFromString(
            TrollboxSendResult.serializer(),
            post(path = "/trollbox/send", body = payload),
        )
    }

    /**
     * Returns the body of the first 2xx response. The auth-renewal retry does not count toward
     * maxAttempts and has no delay. Transport retries count up to maxAttempts minus one.
     */
    private suspend fun execute(
        method: String,
        path: String,
        maxAttempts: Int,
        requestFactory: (SharedNodeConnectionProfile) -> Request,
    ): String {
        val profile = requireActiveProfile()
        var transportRetryAttempt = 0
        var authRetryConsumed = false
        while (true) {
            val prepared = prepareRequest(path = path, profile = profile, requestFactory = requestFactory)
            try {
                // use closes the response on every path. A missing body raises EOFException, which
                // the IOException branch never retries.
                okHttpClient.newCall(prepared.request).execute().use { response ->
                    val body = response.body?.string()
                        ?: throw EOFException("$method $path returned an empty body")
                    // The error body is read before this check so it can travel inside the
                    // exception.
                    if (!response.isSuccessful) {
                        throw GatewayHttpException(
                            code = response.code,
                            method = method,
                            path = path,
                            responseBody = body,
                            retryAfterMillis = parseRetryAfterMillis(response.header("Retry-After")),
                        )
                    }
                    return body
                }
            } catch (exception: GatewayHttpException) {
                // The token is null for unauthenticated paths, so their rejections go straight to
                // the retry rules.
                val usedToken = prepared.token
                // Renew the token once when the gateway rejects it.
                if (usedToken != null && exception.code in AUTH_RENEW_STATUS_CODES && !authRetryConsumed) {
                    authRetryConsumed = true
                    // Passing the rejected token lets the authenticator tell it apart from a newer
                    // one. continue then re-prepares, which calls refreshIfNeeded again.
                    gatewayAuthenticator.get().invalidate(expectedToken = usedToken)
                    continue
                }
                // With maxAttempts 3, the counter values 0 and 1 allow a retry (delays 500 then
                // 1000 ms). The third failure, at 2, is thrown.
                val shouldRetry = transportRetryAttempt < maxAttempts - 1 && shouldRetry(method, exception)
                if (!shouldRetry) {
                    throw exception
                }
                transportRetryAttempt += 1
                delay(retryDelayMillis(attempt = transportRetryAttempt, failure = exception))
            } catch (exception: IOException) {
                val shouldRetry = transportRetryAttempt < maxAttempts - 1 && shouldRetry(method, exception)
                if (!shouldRetry) {
                    throw exception
                }
                transportRetryAttempt += 1
                delay(retryDelayMillis(attempt = transportRetryAttempt, failure = exception))
            }
        }
    }

    /**
     * Read once per execute, so a profile switch during retries does not take effect until the
     * next call. Null throws IllegalStateException.
     */
    private fun requireActiveProfile(): SharedNodeConnectionProfile =
        checkNotNull(configHolder.active.value) { "No active shared-node profile selected" }

    private fun buildUrl(
        profile: SharedNodeConnectionProfile,
        path: String,
        queryParameters: List<Pair<String, String?>> = emptyList(),
    ): HttpUrl {
        // A malformed base URL throws IllegalStateException each time a request is built.
        val baseUrl = checkNotNull(profile.apiBaseUrl.toHttpUrlOrNull()) {
            "Invalid shared-node API base URL: ${profile.apiBaseUrl}"
        }
        val builder = baseUrl.newBuilder()
        // Splitting and dropping blanks turns "/rooms/" into one segment "rooms" and "a//b" into
        // "a", "b". addPathSegment percent-encodes each segment, so a "?" in path does not start a
        // query.
        path.trim()
            .trimStart('/')
            .split('/')
            .filter(String::isNotBlank)
            .forEach(builder::addPathSegment)
        // Null values are skipped entirely rather than sent as empty parameters.
        queryParameters.forEach { (name, value) ->
            if (value != null) {
                builder.addQueryParameter(name, value)
            }
        }
        return builder.build()
    }

    private suspend fun prepareRequest(
        path: String,
        profile: SharedNodeConnectionProfile,
        requestFactory: (SharedNodeConnectionProfile) -> Request,
    ): PreparedRequest {
        // The factory is called anew here, so the signature always covers the request actually
        // sent.
        val request = requestFactory(profile)
        if (!requiresAuthentication(path = path)) {
            return PreparedRequest(request = request)
        }
        val authenticator = gatewayAuthenticator.get()
        val authenticated = authenticator.refreshIfNeeded()
        return PreparedRequest(
            request = gatewayRequestSigner.authenticate(request = request, token = authenticated),
            token = authenticated.token,
        )
    }

    /**
     * Only GETs retry. Non-timeout IOExceptions such as EOFException or connection errors are
     * rethrown.
     */
    private fun shouldRetry(
        method: String,
        failure: IOException,
    ): Boolean = when {
        method != "GET" -> false
        failure is GatewayHttpException -> failure.code in RETRYABLE_HTTP_STATUS_CODES
        failure is SocketTimeoutException -> true
        else -> false
    }

    private fun retryDelayMillis(
        attempt: Int,
        failure: IOException,
    ): Long {
        // The doubling is capped at three shifts: attempt 1 gives 500, 2 gives 1000, 3 gives 2000,
        // and 4 or more give 4000 ms.
        val fallbackDelayMillis = minOf(
            500L * (1L shl (attempt - 1).coerceAtMost(3)),
            4_000L,
        )
        val retryAfterMillis = (failure as? GatewayHttpException)?.retryAfterMillis
        // A server hint wins but is clamped. Retry-After "10" gives 10000, clamped to 4000, and
        // "0" becomes 500.
        return retryAfterMillis?.coerceIn(
            500L,
            4_000L,
        ) ?: fallbackDelayMillis
    }

    /**
     * Only the whole-seconds form is read. A date form fails toLongOrNull and yields null, which
     * leads to the fallback delay. Negative values become 0.
     */
    private fun parseRetryAfterMillis(headerValue: String?): Long? =
        headerValue
            ?.trim()
            ?.toLongOrNull()
            ?.coerceAtLeast(0L)
            ?.times(1_000L)

    private fun requiresAuthentication(path: String): Boolean {
        // Trailing slashes are dropped, so "/health/" matches "/health", and an empty path becomes
        // "/". "/v1/health" and "/auth/login" are unsigned, while "/auth" and "/rooms" are signed.
        val normalizedPath = path.trim().trimEnd('/').ifEmpty { "/" }
        return normalizedPath != "/health" &&
            !normalizedPath.endsWith("/health") &&
            !normalizedPath.contains("/auth/")
    }
}
