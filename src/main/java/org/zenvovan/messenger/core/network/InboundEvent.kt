package org.zenvovan.messenger.core.network

/**
 * One ZMQ notification as it came off the wire: its topic, body and publisher sequence number.
 */
data class InboundEvent(
    val topic: String,
    val body: ByteArray,
    val sequence: ULong,
) {
    /**
     * Generated data class equality would compare arrays by reference; these overrides compare
     * bytes by content, so equal payloads match.
     */
    override fun equals(other: Any?): Boolean =
        other is InboundEvent && topic == other.topic && body.contentEquals(other.body) &&
            sequence == other.sequence

    override fun hashCode(): Int {
        var result = topic.hashCode()
        result = result * 31 + body.contentHashCode()
        result = result * 31 + sequence.hashCode()
        return result
    }
}
