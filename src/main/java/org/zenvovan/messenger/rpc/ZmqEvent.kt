/*
 * Models each message from the ZMQ publish topics as one case of a sealed type, carrying a hash
 * string or raw bytes plus a sequence number; the byte-array cases override equality to compare
 * contents.
 */
package org.zenvovan.messenger.rpc

/** Events received on the ZMQ publish topics. */
sealed interface ZmqEvent {
    /**
     * Declared on the interface so callers can read it without matching on the event kind.
     */
    val sequenceNumber: Long

    data class HashBlock(val hash: String, override val sequenceNumber: Long) : ZmqEvent
    data class HashSmsg(val hash: String, override val sequenceNumber: Long) : ZmqEvent
    data class RawTx(val txBytes: ByteArray, override val sequenceNumber: Long) : ZmqEvent {
        /**
         * Compares array contents, because generated data-class equality compares ByteArray fields
         * by reference.
         */
        override fun equals(other: Any?): Boolean =
            other is RawTx && txBytes.contentEquals(other.txBytes) && sequenceNumber == other.sequenceNumber

        /**
         * Hashes array contents to stay consistent with equals, so events with equal bytes hash
         * alike.
         */
        override fun hashCode(): Int = txBytes.contentHashCode() * 31 + sequenceNumber.hashCode()
    }
    data class RawSmsg(val envelopeBytes: ByteArray, override val sequenceNumber: Long) : ZmqEvent {
        override fun equals(other: Any?): Boolean =
            other is RawSmsg && envelopeBytes.contentEquals(other.envelopeBytes) &&
                sequenceNumber == other.sequenceNumber

        override fun hashCode(): Int = envelopeBytes.contentHashCode() * 31 + sequenceNumber.hashCode()
    }

    /** Event from a topic that isn't recognized. */
    data class Unknown(
        val topic: String,
        val payload: ByteArray,
        override val sequenceNumber: Long
    ) : ZmqEvent {
        /**
         * Equal only when topic, payload contents and sequence number all match.
         */
        override fun equals(other: Any?): Boolean =
            other is Unknown && topic == other.topic && payload.contentEquals(other.payload) &&
                sequenceNumber == other.sequenceNumber

        /**
         * Folds the topic, then the payload contents, then the sequence number, multiplying by 31
         * between steps.
         */
        override fun hashCode(): Int {
            var result = topic.hashCode()
            result = result * 31 + payload.contentHashCode()
            result = result * 31 + sequenceNumber.hashCode()
            return result
        }
    }
}
