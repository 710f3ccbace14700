package org.zenvovan.messenger.core.network

import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import java.util.logging.Logger
import org.zenvovan.messenger.rpc.ZmqEvent
import org.zenvovan.messenger.rpc.formatHostForUri
import org.zeromq.SocketType
import org.zeromq.ZContext
import org.zeromq.ZMQ

private const val RECONNECT_DELAY_MS = 3_000L
private val TOPICS = listOf("hashblock", "rawblock", "hashsmsg", "rawsmsg", "rawtx")
private val logger = Logger.getLogger(ZmqSubscriberClient::class.java.name)

/**
 * Node ZMQ subscriber — connects to the given host and port on a background
 * thread and passes each received event to [onEvent].
 *
 * Multipart message format (ZMQ frames):
 *   Frame 0: topic name (UTF-8 String)
 *   Frame 1: payload bytes
 *   Frame 2: 4-byte little-endian sequence counter
 *
 * Reconnects automatically with a 3-second back-off to handle node restarts.
 */
class ZmqSubscriberClient(
    private val host: String,
    private val port: Int,
    private val onEvent: (ZmqEvent) -> Unit
) {
    private val running = AtomicBoolean(false)
    private var thread: Thread? = null

    fun start() {
        if (!running.compareAndSet(false, true)) return
        thread = Thread({ runLoop() }, "zmq-subscriber").apply {
            isDaemon = true
            start()
        }
    }

    fun stop() {
        if (!running.compareAndSet(true, false)) return
        thread?.interrupt()
        // Skipped when stop runs on the subscriber thread, which would otherwise wait the full
        // 1500 ms on itself.
        thread?.takeUnless { it == Thread.currentThread() }?.join(1500)
        thread = null
    }

    private fun runLoop() {
        // Declared outside the reconnect loop so the last sequence survives a reconnect.
        var sequence = 0L
        while (running.get()) {
            try {
                ZContext().use { ctx ->
                    ctx.createSocket(SocketType.SUB).use { socket ->
                        socket.receiveTimeOut = 500
                        // Zero linger lets close return at once, so reconnects and stop never wait
                        // on pending messages.
                        socket.linger = 0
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
}
