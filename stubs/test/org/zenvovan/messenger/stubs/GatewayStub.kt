/*
 * STAND-IN SERVER. The shared-node gateway can't be had here, so this is a small working
 * replacement of it, written from the app's own calls (OkHttpGatewayClient, GatewayWebSocketClient,
 * DefaultGatewayAuthenticator, DefaultGatewayRequestSigner). It listens on 127.0.0.1 only and keeps
 * all state in memory: rooms it is started with, envelopes per topic ("dm" for direct messages),
 * trollbox messages, auth challenges, tokens and seen request nonces. It answers nothing canned.
 *
 *   GET  /health
 *   GET  /rooms?cursor&limit&flags=open      paged over the room list, nextCursor until the end
 *   GET  /messages?topic&cursor              envelopes of a topic in order; nextCursor = position
 *   POST /send {envelope, topic}             stores the envelope under topic, or "dm" without one
 *   GET  /trollbox?cursor&limit              newest page; nextCursor leads to older messages
 *   POST /trollbox/send {message, paid}      stores the message, sender = the device key
 *   POST /auth/challenge {devicePubkey}      nonce and expiry
 *   POST /auth/verify {devicePubkey, nonce, signature}  secp256k1 check, token bound to the key
 *   POST /auth/revoke {token}
 *   GET  /ws                                 WebSocket: {"type":"ping"} -> {"type":"pong"}; stored
 *                                            envelopes and trollbox posts are announced
 * Every path but /health and /auth/... needs a valid token and the signed X-Omega-Auth-* headers,
 * else 401.
 *
 * Start alone: main(), args [--port 8787] [--room NAME[:FLAGS[:RETENTION_DAYS]]]...
 */
package org.zenvovan.messenger.stubs

import fr.acinq.secp256k1.Secp256k1
import java.net.InetAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class GatewayStub(
    private val requestedPort: Int = DEFAULT_PORT,
    rooms: List<Room> = emptyList(),
    private val clock: () -> Long = { System.currentTimeMillis() / 1000L },
) {
    /** A room of the directory; [txid] is 64 hex characters. flags bit 0x1 = open. */
    data class Room(val txid: String, val name: String, val flags: Long = 1L, val retention: Int = 7, val height: Long? = null) {
        val topic: String get() = "omega.room." + txid.take(12).lowercase()

        companion object {
            /** A room whose txid is the SHA-256 of its name, so the same name gives the same room. */
            fun named(name: String, flags: Long = 1L, retention: Int = 7): Room =
                Room(sha256Hex(("room:$name").toByteArray()), name, flags, retention)
        }
    }

    data class StoredEnvelope(val msgid: String, val envelope: String, val received: Long)
    data class TrollboxPost(val msgid: String, val address: String, val message: String, val timestamp: Long, val paid: Boolean)

    private class Challenge(val pubkeyHex: String, val expiresAt: Long)
    private class Token(val pubkeyHex: String, val expiresAt: Long)
    private class Unauthorized(message: String) : Exception(message)
    private class BadRequest(message: String) : Exception(message)

    private val lock = Any()
    private val rooms = rooms.toMutableList()
    private val envelopes = HashMap<String, MutableList<StoredEnvelope>>()
    private val trollbox = ArrayList<TrollboxPost>()
    private val challenges = HashMap<String, Challenge>()
    private val tokens = HashMap<String, Token>()
    private val seenNonces = HashMap<String, Long>()
    private val sockets: MutableSet<WebSocket> = Collections.synchronizedSet(LinkedHashSet())
    private val random = SecureRandom()
    private val secp = Secp256k1.get()
    private var server: MockWebServer? = null

    /** The port listened on (the requested one, or the one picked for port 0) once started. */
    val port: Int get() = checkNotNull(server) { "not started" }.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val wsUrl: String get() = "ws://127.0.0.1:$port$WS_PATH"

    fun start(): GatewayStub {
        check(server == null) { "already started" }
        val mock = MockWebServer()
        mock.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        mock.start(InetAddress.getByName("127.0.0.1"), requestedPort)
        server = mock
        return this
    }

    fun stop() {
        synchronized(sockets) { sockets.toList() }.forEach { it.close(1001, "gateway stopping") }
        server?.shutdown()
        server = null
    }

    fun addRoom(room: Room) = synchronized(lock) { rooms.add(room) }

    fun envelopes(topic: String): List<StoredEnvelope> = synchronized(lock) { envelopes[topic].orEmpty().toList() }

    fun trollboxPosts(): List<TrollboxPost> = synchronized(lock) { trollbox.toList() }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return reply(400, error("bad request line"))
        val path = url.encodedPath.trimEnd('/').ifEmpty { "/" }
        val method = request.method ?: ""
        return try {
            when {
                path == "/health" && method == "GET" ->
                    reply(200, buildJsonObject { put("ok", true); put("version", "gateway-stand-in/1") })
                path == "/auth/challenge" && method == "POST" -> challenge(body(request))
                path == "/auth/verify" && method == "POST" -> verify(body(request))
                path == "/auth/revoke" && method == "POST" -> revoke(body(request))
                path in ROUTES -> {
                    val device = authorize(request)
                    when {
                        path == "/rooms" && method == "GET" -> rooms(url.queryParameter("cursor"), url.queryParameter("limit"), url.queryParameter("flags"))
                        path == "/messages" && method == "GET" -> messages(url.queryParameter("topic"), url.queryParameter("cursor"))
                        path == "/send" && method == "POST" -> send(body(request))
                        path == "/trollbox" && method == "GET" -> trollboxPage(url.queryParameter("cursor"), url.queryParameter("limit"))
                        path == "/trollbox/send" && method == "POST" -> trollboxSend(device, body(request))
                        path == WS_PATH && method == "GET" -> upgrade(request)
                        else -> reply(405, error("method not allowed"))
                    }
                }
                else -> reply(404, error("not found"))
            }
        } catch (e: Unauthorized) {
            reply(401, error(e.message ?: "unauthorized"))
        } catch (e: BadRequest) {
            reply(400, error(e.message ?: "bad request"))
        } catch (e: IllegalArgumentException) {
            reply(400, error(e.message ?: "bad request"))
        }
    }

    // ---- auth ----

    private fun challenge(body: JsonObject): MockResponse {
        val pubkeyHex = body.string("devicePubkey") ?: throw BadRequest("devicePubkey required")
        requirePubkey(pubkeyHex)
        val nonce = randomHex(32)
        val expiresAt = clock() + CHALLENGE_TTL_SECONDS
        synchronized(lock) { challenges[nonce] = Challenge(pubkeyHex, expiresAt) }
        return reply(200, buildJsonObject { put("nonce", nonce); put("expiresAt", expiresAt) })
    }

    private fun verify(body: JsonObject): MockResponse {
        val pubkeyHex = body.string("devicePubkey") ?: throw BadRequest("devicePubkey required")
        val nonce = body.string("nonce") ?: throw BadRequest("nonce required")
        val signature = body.string("signature")?.let(::hexToBytes) ?: throw BadRequest("signature required")
        // A challenge is good for one verify, whatever its outcome.
        val challenge = synchronized(lock) { challenges.remove(nonce) } ?: throw Unauthorized("unknown challenge")
        if (challenge.pubkeyHex != pubkeyHex) throw Unauthorized("challenge was issued to another key")
        if (challenge.expiresAt < clock()) throw Unauthorized("challenge expired")
        val text = "omega-gateway-auth/v1\n$nonce\n$pubkeyHex\n${challenge.expiresAt}"
        if (!verifySignature(text, signature, pubkeyHex)) throw Unauthorized("bad signature")
        val token = randomHex(32)
        val expiresAt = clock() + TOKEN_TTL_SECONDS
        synchronized(lock) { tokens[token] = Token(pubkeyHex.lowercase(), expiresAt) }
        return reply(200, buildJsonObject { put("token", token); put("expiresAt", expiresAt); put("tokenType", "Bearer") })
    }

    private fun revoke(body: JsonObject): MockResponse {
        val token = body.string("token") ?: throw BadRequest("token required")
        val revoked = synchronized(lock) { tokens.remove(token) != null }
        return reply(200, buildJsonObject { put("revoked", revoked) })
    }

    /** Checks the token and the signed headers; returns the device key the request is bound to. */
    private fun authorize(request: RecordedRequest): String {
        val authorization = request.getHeader("Authorization") ?: throw Unauthorized("missing Authorization")
        val tokenValue = authorization.substringAfter("Bearer ", "").trim()
        val now = clock()
        val token = synchronized(lock) { tokens[tokenValue] }
        if (token == null || token.expiresAt <= now) throw Unauthorized("unknown or expired token")
        if (request.getHeader("X-Omega-Auth-Version") != "1") throw Unauthorized("unsupported auth version")
        val device = request.getHeader("X-Omega-Auth-Device")?.lowercase() ?: throw Unauthorized("missing device")
        if (device != token.pubkeyHex) throw Unauthorized("token bound to another key")
        val timestamp = request.getHeader("X-Omega-Auth-Timestamp")?.toLongOrNull() ?: throw Unauthorized("missing timestamp")
        if (timestamp !in now - CLOCK_WINDOW_SECONDS..now + CLOCK_WINDOW_SECONDS) throw Unauthorized("timestamp outside window")
        val nonce = request.getHeader("X-Omega-Auth-Nonce")?.takeIf { it.isNotBlank() } ?: throw Unauthorized("missing nonce")
        val contentHash = request.getHeader("X-Omega-Auth-Content-SHA256")?.lowercase() ?: throw Unauthorized("missing content hash")
        if (contentHash != sha256Hex(request.body.clone().readByteArray())) throw Unauthorized("content hash mismatch")
        val signature = request.getHeader("X-Omega-Auth-Signature")?.let { runCatching { hexToBytes(it) }.getOrNull() }
            ?: throw Unauthorized("missing signature")
        // The client signs <scheme>://<host>[:port]<path>[?query]; the Host header carries the same
        // host and non-default port, and the request line the encoded path and query.
        val host = (request.getHeader("Host") ?: throw Unauthorized("missing Host")).replace("[", "").replace("]", "")
        val text = listOf(
            "omega-gateway-request/v1",
            request.method.orEmpty().uppercase(),
            "http://$host${request.path}",
            contentHash,
            sha256Hex(tokenValue.toByteArray()),
            timestamp.toString(),
            nonce,
            device,
        ).joinToString("\n")
        if (!verifySignature(text, signature, device)) throw Unauthorized("bad request signature")
        synchronized(lock) {
            seenNonces.values.removeAll { it < now - CLOCK_WINDOW_SECONDS }
            if (seenNonces.putIfAbsent("$device:$nonce", timestamp) != null) throw Unauthorized("replayed nonce")
        }
        return device
    }

    private fun verifySignature(text: String, signature: ByteArray, pubkeyHex: String): Boolean {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        return runCatching { secp.verify(signature, digest, hexToBytes(pubkeyHex)) }.getOrDefault(false)
    }

    private fun requirePubkey(pubkeyHex: String) {
        val ok = runCatching { hexToBytes(pubkeyHex).let { it.size == 33 && secp.pubkeyParse(it).isNotEmpty() } }.getOrDefault(false)
        if (!ok) throw BadRequest("devicePubkey must be a compressed secp256k1 key in hex")
    }

    // ---- data ----

    private fun rooms(cursor: String?, limit: String?, flags: String?): MockResponse {
        val pageSize = (limit?.toIntOrNull() ?: 50).coerceIn(1, 100)
        val all = synchronized(lock) { rooms.toList() }
            .filter { flags != "open" || it.flags and 1L != 0L }
        val start = parseCursor(cursor, all.size)
        val page = all.subList(start, minOf(all.size, start + pageSize))
        val next = (start + page.size).takeIf { it < all.size }
        return reply(200, buildJsonObject {
            putJsonArray("rooms") {
                page.forEach { room ->
                    add(buildJsonObject {
                        put("txid", room.txid); put("name", room.name); put("topic", room.topic)
                        put("flags", room.flags); put("retention", room.retention); put("height", room.height)
                    })
                }
            }
            put("nextCursor", next?.toString())
        })
    }

    private fun messages(topic: String?, cursor: String?): MockResponse {
        if (topic.isNullOrBlank()) throw BadRequest("topic required")
        val all = envelopes(topic)
        val start = parseCursor(cursor, all.size)
        val page = all.subList(start, minOf(all.size, start + MESSAGES_PAGE_SIZE))
        return reply(200, buildJsonObject {
            putJsonArray("messages") {
                page.forEach { stored ->
                    add(buildJsonObject {
                        put("msgid", stored.msgid); put("text", stored.envelope)
                        // The gateway cannot read sender or recipient out of an encrypted envelope.
                        put("from", null as String?); put("to", null as String?); put("received", stored.received)
                    })
                }
            }
            // The position after the last envelope handed out, so the next sync asks only for newer ones.
            put("nextCursor", (start + page.size).toString())
        })
    }

    private fun send(body: JsonObject): MockResponse {
        val envelope = body.string("envelope")?.trim()
        if (envelope.isNullOrEmpty() || envelope.length % 2 != 0 || !envelope.all { it in HEX }) {
            return reply(200, buildJsonObject { put("accepted", false); put("error", "envelope must be hex") })
        }
        val topic = body.string("topic")?.takeIf { it.isNotBlank() } ?: "dm"
        val msgid = sha256Hex(hexToBytes(envelope))
        val isNew = synchronized(lock) {
            val list = envelopes.getOrPut(topic) { ArrayList() }
            // The same envelope sent again is kept once.
            list.none { it.msgid == msgid }.also { if (it) list.add(StoredEnvelope(msgid, envelope.lowercase(), clock())) }
        }
        if (isNew) broadcast(buildJsonObject { put("type", "message"); put("topic", topic); put("msgid", msgid) })
        return reply(200, buildJsonObject { put("accepted", true); put("msgid", msgid) })
    }

    private fun trollboxPage(cursor: String?, limit: String?): MockResponse {
        val pageSize = (limit?.toIntOrNull() ?: 50).coerceIn(1, 50)
        val all = trollboxPosts()
        // The cursor marks the end of the page (exclusive); without one the page ends at the newest.
        val end = if (cursor == null) all.size else parseCursor(cursor, all.size)
        val start = maxOf(0, end - pageSize)
        return reply(200, buildJsonObject {
            putJsonArray("messages") {
                all.subList(start, end).forEach { post ->
                    add(buildJsonObject { put("address", post.address); put("message", post.message); put("timestamp", post.timestamp) })
                }
            }
            put("nextCursor", start.takeIf { it > 0 }?.toString())
        })
    }

    private fun trollboxSend(device: String, body: JsonObject): MockResponse {
        val message = body.string("message")
        if (message.isNullOrBlank()) {
            return reply(200, buildJsonObject { put("accepted", false); put("error", "empty message") })
        }
        val paid = body["paid"]?.jsonPrimitive?.booleanOrNull ?: false
        val timestamp = clock()
        val msgid = sha256Hex("$device\n$timestamp\n$message\n${random.nextLong()}".toByteArray())
        synchronized(lock) { trollbox.add(TrollboxPost(msgid, device, message, timestamp, paid)) }
        broadcast(buildJsonObject { put("type", "trollbox"); put("msgid", msgid) })
        return reply(200, buildJsonObject { put("accepted", true); put("msgid", msgid) })
    }

    // ---- WebSocket ----

    private fun upgrade(request: RecordedRequest): MockResponse {
        if (!"websocket".equals(request.getHeader("Upgrade"), ignoreCase = true)) {
            return reply(426, error("WebSocket upgrade required"))
        }
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets.add(webSocket)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val type = runCatching { Json.parseToJsonElement(text).jsonObject.string("type") }.getOrNull()
                if (type == "ping") webSocket.send(buildJsonObject { put("type", "pong"); put("time", clock()) }.toString())
                else webSocket.send(error("unknown frame").toString())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                sockets.remove(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                sockets.remove(webSocket)
            }
        })
    }

    private fun broadcast(event: JsonObject) {
        synchronized(sockets) { sockets.toList() }.forEach { it.send(event.toString()) }
    }

    // ---- helpers ----

    private fun parseCursor(cursor: String?, size: Int): Int {
        if (cursor == null) return 0
        // A cursor past the end (e.g. kept by the app across a restart of this stand-in) reads as the end.
        return cursor.toIntOrNull()?.takeIf { it >= 0 }?.coerceAtMost(size) ?: throw BadRequest("bad cursor")
    }

    private fun body(request: RecordedRequest): JsonObject =
        runCatching { Json.parseToJsonElement(request.body.clone().readUtf8()).jsonObject }.getOrNull()
            ?: throw BadRequest("JSON object body required")

    private fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull

    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun reply(code: Int, body: JsonObject): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).toHex()

    companion object {
        const val DEFAULT_PORT = 8787
        const val WS_PATH = "/ws"
        private val ROUTES = setOf("/rooms", "/messages", "/send", "/trollbox", "/trollbox/send", WS_PATH)
        private const val CHALLENGE_TTL_SECONDS = 120L
        private const val TOKEN_TTL_SECONDS = 3600L
        private const val CLOCK_WINDOW_SECONDS = 300L
        private const val MESSAGES_PAGE_SIZE = 100
        private const val HEX = "0123456789abcdefABCDEF"

        internal fun sha256Hex(data: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(data).toHex()

        private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

        private fun hexToBytes(hex: String): ByteArray {
            require(hex.length % 2 == 0 && hex.all { it in HEX }) { "not hex" }
            return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        }

        /** Args: [--port N] [--room NAME[:FLAGS[:RETENTION_DAYS]]]... */
        @JvmStatic
        fun main(args: Array<String>) {
            var port = DEFAULT_PORT
            val rooms = ArrayList<Room>()
            var i = 0
            while (i < args.size) {
                val value = args.getOrNull(i + 1) ?: error("missing value for ${args[i]}")
                when (args[i]) {
                    "--port" -> port = value.toInt()
                    "--room" -> value.split(':').let { parts ->
                        rooms.add(Room.named(parts[0], parts.getOrNull(1)?.toLong() ?: 1L, parts.getOrNull(2)?.toInt() ?: 7))
                    }
                    else -> error("unknown argument ${args[i]}")
                }
                i += 2
            }
            val stub = GatewayStub(port, rooms).start()
            val stopped = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { stub.stop(); stopped.countDown() })
            println("Gateway stand-in on ${stub.baseUrl} (WebSocket ${stub.wsUrl}), ${rooms.size} room(s)")
            stopped.await()
        }
    }
}
