package org.zenvovan.messenger.core.network

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import java.util.logging.Logger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.zenvovan.messenger.rpc.ZmqEvent
import org.zenvovan.messenger.rpc.formatHostForUri
import org.zeromq.SocketType
import org.zeromq.ZContext
import org.zeromq.ZMQ
import org.zeromq.ZMQException

private const val RECONNECT_DELAY_MS = 3_000L
private val TOPICS = listOf("hashblock", "rawblock", "hashsmsg", "rawsmsg", "rawtx")
private val logger = Logger.getLogger(ZmqSubscriberClient::class.java.name)
private const val STOP_JOIN_TIMEOUT_MS = 1500L
private const val RECV_TIMEOUT_MS = 500

/** The four filtered topics of the [Inbound] form. */
private val INBOUND_TOPICS = setOf("hashblock", "rawtx", "hashsmsg", "rawsmsg")

/**
 * Node ZMQ subscriber, in two forms.
 *
 * Callback form (constructed with host, port and [onEvent]; [start] and [stop]): connects to the
 * given host and port on a background thread and passes each received event to [onEvent].
 *
 * Multipart message format (ZMQ frames):
 *   Frame 0: topic name (UTF-8 String)
 *   Frame 1: payload bytes
 *   Frame 2: 4-byte little-endian sequence counter
 *
 * Reconnects automatically with a 3-second back-off to handle node restarts.
 *
 * JVM [Inbound] form (the injected instance) — ZeroMQ SUB socket.
 *
 * - subscribes to the four filtered topics (`hashblock`, `rawtx`,
 *   `hashsmsg`, `rawsmsg`),
 * - drops frames whose multipart shape doesn't match
 *   `[topic, body, seq]` (3-part) OR `[topic, body, ctrl, seq]`
 *   (4-part). Any other shape is dropped.
 *
 * Lifecycle:
 * - [warmup] connects + subscribes; the receive loop runs on a
 *   dedicated daemon thread,
 * - [receive] drains the inbound channel,
 * - [stop] closes the socket and context, waits briefly for the loop
 *   and closes the channel.
 */
@Singleton
class ZmqSubscriberClient(
    private val host: String,
    private val port: Int,
    private val onEvent: (ZmqEvent) -> Unit
) : Inbound {
    /**
     * The [Inbound] form: the endpoint comes with [warmup]'s settings and events go out through
     * [receive], so host, port and onEvent stay unused.
     */
    @Inject constructor() : this("", 0, {})

    private val running = AtomicBoolean(false)
    private var thread: Thread? = null

    @Volatile private var ctx: ZContext? = null
    @Volatile private var socket: ZMQ.Socket? = null
    @Volatile private var stopping: Boolean = false

    private val inboundThread: Thread = Thread(
        ::receiveLoop,
        "omega-zmq-subscriber"
    ).apply { isDaemon = true }

    // Unlimited, so a slow collector never holds up the ZMQ thread. Any backlog builds up in
    // memory instead.
    private val channel: Channel<InboundEvent> = Channel(capacity = Channel.UNLIMITED)

    fun start() {
        if (!running.compareAndSet(false, true)) return
        thread = Thread({ runLoop() }, "zmq-subscriber").apply {
            isDaemon = true
            start()
        }
    }

    override suspend fun warmup(settings: ConnectionSettings) {
        require(settings.zmqUrl.isNotBlank()) { "ConnectionSettings.zmqUrl must not be blank" }
        stopping = false
        val newCtx = ZContext()
        val sub = newCtx.createSocket(SocketType.SUB)
        for (topic in INBOUND_TOPICS) {
            sub.subscribe(topic.toByteArray(Charsets.UTF_8))
        }
        sub.connect(settings.zmqUrl)
        // Bound every recv call to a timeout so the loop can poll the
        // `stopping` flag & avoid a stop() deadlock if no message ever
        // arrives. ZMQ returns null after the timeout elapses.
        sub.setReceiveTimeOut(RECV_TIMEOUT_MS)
        ctx = newCtx
        socket = sub
        inboundThread.start()
    }

    /** Stops whichever form is running. */
    override suspend fun stop() {
        if (running.compareAndSet(true, false)) {
            thread?.interrupt()
            // Skipped when stop runs on the subscriber thread, which would otherwise wait the full
            // 1500 ms on itself.
            thread?.takeUnless { it == Thread.currentThread() }?.join(STOP_JOIN_TIMEOUT_MS)
            thread = null
        }
        // Set before closing the socket, so a loop that wakes up between the two steps still
        // exits.
        stopping = true
        socket?.close()
        ctx?.close()
        socket = null
        ctx = null
        // Bounded wait for the receive loop so stop() cannot block
        // indefinitely.
        try {
            inboundThread.join(STOP_JOIN_TIMEOUT_MS)
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        // Closed only after the join, so events already buffered are still emitted before the
        // for-loop in receive() ends.
        channel.close()
    }

    override fun receive(): Flow<InboundEvent> = flow {
        for (event in channel) emit(event)
    }

    private fun runLoop() {
        // Declared outside the reconnect loop so the last sequence survives a reconnect.
        var sequence = 0L
        while (running.get()) {
            try {
                ZContext().use { ctx ->
                    ctx.createSocket(SocketType.SUB).use { socket ->
                        socket.setReceiveTimeOut(RECV_TIMEOUT_MS)
                        // Zero linger lets close return at once, so reconnects and stop never wait
                        // on pending messages.
                        socket.setLinger(0)
                        TOPICS.forEach { topic ->
                            socket.subscribe(topic.toByteArray(Charsets.UTF_8))
                        }
                        socket.connect("tcp://${formatHostForUri(host)}:$port")

                        while (running.get()) {
                            // recv returns null once the 500 ms receive timeout expires, so
                            // running is rechecked at least that often.
                            val topicBytes = socket.recv() ?: continue
                            val payload = if (socket.hasReceiveMore()) socket.recv() else ByteArray(0)
                            val seqBytes = if (socket.hasReceiveMore()) socket.recv() else null
                            // Drain any extra frames of this message
                            while (socket.hasReceiveMore()) {
                                socket.recv()
                            }
                            // With no third frame the previous sequence is kept; a frame under 4
                            // bytes decodes to 0.
                            sequence = seqBytes?.let(::decodeSequence) ?: sequence
                            val topic = String(topicBytes, Charsets.UTF_8)
                            val event = buildEvent(topic, payload, sequence)
                            onEvent(event)
                        }
                    }
                }
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
                break
            } catch (e: Exception) {
                // After stop, errors from the closing socket end the loop quietly instead of
                // reconnecting.
                if (!running.get()) break
                logger.log(Level.WARNING, "ZMQ subscriber error — reconnecting in ${RECONNECT_DELAY_MS}ms", e)
                try {
                    Thread.sleep(RECONNECT_DELAY_MS)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
    }

    // Unsigned little-endian: bytes 01 02 00 00 give 0x0201 = 513; masking with 0xFF stops
    // negative bytes sign-extending.
    private fun decodeSequence(bytes: ByteArray): Long {
        if (bytes.size < 4) return 0L
        return (bytes[0].toLong() and 0xFF) or
            ((bytes[1].toLong() and 0xFF) shl 8) or
            ((bytes[2].toLong() and 0xFF) shl 16) or
            ((bytes[3].toLong() and 0xFF) shl 24)
    }

    // Subscribed topics without a case here, such as rawblock, arrive as Unknown.
    private fun buildEvent(topic: String, payload: ByteArray, seq: Long): ZmqEvent = when (topic) {
        "hashblock" -> ZmqEvent.HashBlock(payload.toHexString(), seq)
        "rawsmsg" -> ZmqEvent.RawSmsg(payload, seq)
        "hashsmsg" -> ZmqEvent.HashSmsg(payload.toHexString(), seq)
        "rawtx" -> ZmqEvent.RawTx(payload, seq)
        else -> ZmqEvent.Unknown(topic, payload, seq)
    }

    private fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }

    private fun receiveLoop() {
        while (!stopping) {
            val s = socket
            if (s == null) {
                // Socket was closed by stop() before we woke up — exit.
                return
            }
            try {
                // recv returns null once the 500 ms receive timeout passes with no message, so the
                // loop goes back and rechecks `stopping`.
                val topicBytes = s.recv(0) ?: continue
                if (!s.hasReceiveMore()) {
                    logger.warning("omega-zmq: drop non-3/4-part frame: topic-only")
                    continue
                }
                val bodyBytes = s.recv(0) ?: continue
                if (!s.hasReceiveMore()) {
                    logger.warning("omega-zmq: drop non-3/4-part frame: missing tail")
                    continue
                }
                val thirdPart = s.recv(0) ?: continue
                // Parts are read one at a time, so the shape is only known here: more parts after
                // the third means a 4-part message, otherwise the third part is the sequence.
                if (s.hasReceiveMore()) {
                    // 4-part: [topic, body, ctrl, seq]. The ctrl slot is
                    // discarded; [InboundEvent] does not carry it.
                    val seqByteArray = s.recv(0) ?: continue
                    if (s.hasReceiveMore()) {
                        logger.warning("omega-zmq: drop non-3/4-part frame: extra tail")
                        // Read off the leftover parts so the next recv starts at the next
                        // message's topic frame instead of partway through this one.
                        consumeRemaining(s)
                        continue
                    }
                    val topic = topicBytes.toString(Charsets.UTF_8)
                    // The topic is checked only after every part has been read, so a rejected
                    // message never leaves parts behind. ZeroMQ subscriptions match on prefix, so
                    // this exact check drops topics that only start with a subscribed name.
                    if (topic !in INBOUND_TOPICS) continue
                    val seq = decodeSeq(seqByteArray) ?: continue
                    if (!sendToChannel(InboundEvent(topic, bodyBytes, seq))) return
                } else {
                    // 3-part: [topic, body, seq].
                    val topic = topicBytes.toString(Charsets.UTF_8)
                    if (topic !in INBOUND_TOPICS) continue
                    val seq = decodeSeq(thirdPart) ?: continue
                    if (!sendToChannel(InboundEvent(topic, bodyBytes, seq))) return
                }
            } catch (_: ZMQException) {
                // Socket or context closed by stop(); exit the loop and
                // let the receive() Flow drain.
                return
            }
        }
    }

    private fun consumeRemaining(s: ZMQ.Socket) {
        while (s.hasReceiveMore()) {
            if (s.recv(0) == null) return
        }
    }

    private fun decodeSeq(tail: ByteArray): ULong? {
        if (tail.size != Long.SIZE_BYTES) {
            logger.warning("omega-zmq: seq tail size ${tail.size} != 8")
            return null
        }
        // Eight bytes, big-endian, read as unsigned. For example, 00 00 00 00 00 00 00 05 gives 5,
        // and eight 0xFF bytes give 18446744073709551615 rather than -1.
        return ByteBuffer.wrap(tail).order(ByteOrder.BIG_ENDIAN).long.toULong()
    }

    private fun sendToChannel(event: InboundEvent): Boolean =
        try {
            // The channel is unlimited, so send never suspends here. It throws only after stop()
            // has closed the channel.
            runBlocking { channel.send(event) }
            true
        } catch (_: Exception) {
            // Channel closed (stop() raced) — bail.
            false
        }
}
