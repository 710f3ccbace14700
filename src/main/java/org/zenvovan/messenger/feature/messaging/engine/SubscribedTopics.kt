package org.zenvovan.messenger.feature.messaging.engine

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The topics the inbox sync pulls. The direct-message inbox ([MessagingConstants.DM_INBOX_TOPIC])
 * is always in; joined rooms come from RoomsDao through MessagingEngine.start, and a room screen
 * adds its own topic while it is bound (subscribeRoom / unsubscribeRoom).
 */
@Singleton
class SubscribedTopics @Inject constructor() {
    private val lock = Any()
    private var joinedRoomTopics: Set<String> = emptySet()
    private val screenRoomTopics = LinkedHashSet<String>()

    /** Replaces the joined-room set with [topics], as RoomsDao.observeJoinedTopics emits it. */
    fun replaceJoinedRoomTopics(topics: Collection<String>) {
        val next = topics.filterTo(LinkedHashSet()) { it.isNotBlank() }
        synchronized(lock) { joinedRoomTopics = next }
    }

    /** A bound room screen's topic, synced until [unsubscribeRoom]. */
    fun subscribeRoom(topic: String) {
        if (topic.isBlank()) return
        synchronized(lock) { screenRoomTopics.add(topic) }
    }

    fun unsubscribeRoom(topic: String) {
        synchronized(lock) { screenRoomTopics.remove(topic) }
    }

    /** Every topic to sync now: the DM inbox, the joined rooms and the bound room screens. */
    fun snapshot(): List<String> = synchronized(lock) {
        buildTopics(joinedRoomTopics + screenRoomTopics)
    }

    /**
     * What the background worker syncs when no screen is open: the DM inbox and the joined
     * rooms. A screen's topic is synced by its own view model.
     */
    fun backgroundSnapshot(): List<String> = synchronized(lock) {
        buildTopics(joinedRoomTopics)
    }

    // The DM inbox comes first; a room topic equal to it is listed once.
    private fun buildTopics(rooms: Set<String>): List<String> =
        (listOf(MessagingConstants.DM_INBOX_TOPIC) + rooms).distinct()
}
