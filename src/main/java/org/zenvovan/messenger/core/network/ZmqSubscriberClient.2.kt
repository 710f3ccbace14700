package org.zenvovan.messenger.core.network

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.logging.Logger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.zeromq.SocketType
import org.zeromq.ZContext
import org.zeromq.ZMQ
import org.zeromq.ZMQException

private const val RECONNECT_DELAY_MS = 3000L

/**
 * JVM [Inbound] — ZeroMQ SUB socket.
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
private const val STOP_JOIN_TIMEOUT_MS = 1500L

private val TOPICS = setOf("hashblock", "rawtx", "hashsmsg", "rawsmsg")

@Singleton
class ZmqSubscriberClient @Inject constructor() : Inbound {

    @Volatile private var ctx: ZContext? = null
    @Volatile private var socket: ZMQ.Socket? = null
    @Volatile private var stopping: Boolean = false

    private val thread: Thread = Thread(
        ::receiveLoop,
        "omega-zmq-subscriber"
    ).apply { isDaemon = true }

    // Unlimited, so a slow collector never holds up the ZMQ thread. Any backlog builds up in
    // memory instead.
    private val channel: Channel<InboundEvent> = Channel(capacity = Channel.UNLIMITED)

    override suspend fun warmup(settings: ConnectionSettings) {
        require(settings.zmqUrl.isNotBlank()) { "ConnectionSettings.zmqUrl must not be blank" }
        stopping = false
        val newCtx = ZContext()
        val sub = newCtx.createSocket(SocketType.SUB)
        for (topic in TOPICS) {
            sub.subscribe(topic.toByteArray(Charsets.UTF_8))
        }
        sub.connect(settings.zmqUrl)
        // Bound every recv call to a timeout so the loop can poll the
        // `stopping` flag & avoid a stop() deadlock if no message ever
        // arrives. ZMQ returns null after the timeout elapses.
        sub.receiveTimeOut = RECV_TIMEOUT_MS
        ctx = newCtx
        socket = sub
        thread.start()
    }

    override suspend fun stop() {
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
            thread.join(STOP_JOIN_TIMEOUT_MS)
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
                val secondTail = s.recv(0) ?: continue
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
                    if (topic !in TOPICS) continue
                    val seq = decodeSeq(seqByteArray) ?: continue
                    if (!emitFromChannelSend(InboundEvent(topic, bodyBytes, seq))) return
                } else {
                    // 3-part: [topic, body, seq].
                    val topic = topicBytes.toString(Charsets.UTF_8)
                    if (topic !in TOPICS) continue
                    val seq = decodeSeq(secondTail) ?: continue
                    if (!emitFromChannelSend(InboundEvent(topic, bodyBytes, seq))) return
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

    private fun emitFromChannelSend(event: InboundEvent): Boolean =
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

private const val RECV_TIMEOUT_MS = 500
private val logger: Logger = Logger.getLogger(ZmqSubscriberClient::class.java.name)
