package org.zenvovan.messenger.rpc

/**
 * Derives the messaging topic of a room from its [txid]: `omega.room.` followed by the
 * lowercased first [SHORT_TXID_LENGTH] characters of the txid.
 */
object RoomTopic {

    private const val PREFIX = "omega.room."

    /** Number of txid characters embedded in the topic. */
    private const val SHORT_TXID_LENGTH = 12

    /**
     * The `omega.room.*` topic for [txid]: `omega.room.` + the first [SHORT_TXID_LENGTH]
     * chars of the `txid`, lowercased. [txid] must be at least [SHORT_TXID_LENGTH]
     * characters long.
     */
    fun forTxid(txid: String): String {
        // A txid shorter than 12 characters throws IllegalArgumentException rather than yielding a
        // shorter topic.
        require(txid.length >= SHORT_TXID_LENGTH) { "room txid must be at least $SHORT_TXID_LENGTH hex characters" }
        // Lowercasing maps case variants of one txid to the same topic: "ABCDEF0123456789" gives
        // "omega.room.abcdef012345".
        return PREFIX + txid.substring(0, SHORT_TXID_LENGTH).lowercase()
    }

    /**
     * The room id embedded in [topic] (the part after `omega.room.`), or null when [topic]
     * is not an `omega.room.*` topic or has nothing after the prefix.
     */
    fun txidPrefixFrom(topic: String): String? =
        if (topic.startsWith(PREFIX)) topic.removePrefix(PREFIX).takeIf { it.isNotEmpty() } else null
}
