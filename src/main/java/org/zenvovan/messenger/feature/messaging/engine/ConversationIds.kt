package org.zenvovan.messenger.feature.messaging.engine

/**
 * Conversation keys for MessageEntity.conversationId: one per room topic and one per direct peer
 * address, prefixed so a topic and an address with the same text never share a conversation.
 */
object ConversationIds {
    private const val ROOM_PREFIX = "room:"
    private const val DIRECT_PREFIX = "dm:"

    fun room(topic: String): String = ROOM_PREFIX + topic

    fun direct(address: String): String = DIRECT_PREFIX + address
}
