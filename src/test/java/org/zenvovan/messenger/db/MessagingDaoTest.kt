package org.zenvovan.messenger.db

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.core.db.entity.RoomEntity
import org.zenvovan.messenger.engine.now
import org.zenvovan.messenger.engine.outboxDao
import org.zenvovan.messenger.engine.roomsDao
import org.zenvovan.messenger.start.StandInRunner

/** The DAO queries the outbox and the room sync rest on, on the app's own database. */
@RunWith(StandInRunner::class)
class MessagingDaoTest {

    @Test
    fun outboxClaimsByStatusLeaseAndBackoff_andClearSentDropsOnlySent() = runBlocking {
        val t = 1_000_000L
        fun row(id: String, status: String, retries: Int, lastAttempt: Long?) =
            OutboxEntity(id, "sender", "peer", null, "body $id", "dm", status, retries, 0, t - 1_000 + id.length, lastAttempt)
        listOf(
            row("pending", "PENDING", 0, null),
            row("failed-now", "FAILED", 1, t),
            row("sending-fresh", "SENDING", 1, t - 10),
            row("sending-stale", "SENDING", 1, t - 600),
            row("exhausted", "FAILED", 8, t - 100_000),
            row("sent", "SENT", 1, t - 50),
        ).forEach { outboxDao.enqueue(it) }

        // Ready now: the pending row and the SENDING row whose lease ran out; each claim counts
        // as an attempt.
        val claimed = outboxDao.claimReady(limit = 16, nowEpochSeconds = t)
        assertEquals(setOf("pending", "sending-stale"), claimed.map { it.id }.toSet())
        assertTrue(claimed.all { it.status == "SENDING" && it.lastAttemptEpochSeconds == t })
        assertEquals(mapOf("pending" to 1, "sending-stale" to 2), claimed.associate { it.id to it.retryCount })
        // Claimed rows are leased; the failed row waits 5 s after its first attempt.
        assertEquals(emptyList<OutboxEntity>(), outboxDao.claimReady(16, t + 4))
        assertFalse(outboxDao.hasReadyWork(t + 4))
        assertTrue(outboxDao.hasReadyWork(t + 5))
        assertEquals(listOf("failed-now" to 2), outboxDao.claimReady(16, t + 5).map { it.id to it.retryCount })
        // A row out of attempts is never claimed again.
        assertTrue(outboxDao.claimReady(16, t + 100_000).none { it.id == "exhausted" })

        outboxDao.clearSent()
        assertEquals(
            setOf("pending", "failed-now", "sending-fresh", "sending-stale", "exhausted"),
            outboxDao.observeAll().now().map { it.id }.toSet(),
        )
    }

    @Test
    fun roomsRefreshKeepsJoinedRooms_joinedTopicsFollowUpdateJoined_andReplaceKeepsOnlyTheNewList() = runBlocking {
        fun room(n: Int, name: String = "room $n") = RoomEntity(n.toString().repeat(64), name, "omega.room.topic$n", 1L, 7, joined = false)
        roomsDao.refreshFromRemote(listOf(room(1), room(2), room(3), room(4)), deleteMissingNonJoined = false)
        roomsDao.updateJoined(room(1).txid, true)
        roomsDao.updateJoined(room(3).txid, true)
        roomsRow(room(1).txid).let { roomsDao.update(it.copy(lastMessageAtEpochSeconds = 42)) }
        assertEquals(listOf("omega.room.topic1", "omega.room.topic3"), roomsDao.observeJoinedTopics().now())

        // The next snapshot lacks rooms 3 (joined) and 4 (not joined) and renames room 1.
        roomsDao.refreshFromRemote(listOf(room(1, "renamed"), room(2)), deleteMissingNonJoined = true)
        val stored = roomsDao.observeRooms().now().associateBy { it.txid }
        assertEquals(setOf(room(1).txid, room(2).txid, room(3).txid), stored.keys)
        assertEquals(room(1, "renamed").copy(joined = true, lastMessageAtEpochSeconds = 42), stored[room(1).txid])
        assertEquals(listOf("omega.room.topic1", "omega.room.topic3"), roomsDao.observeJoinedTopics().now())

        roomsDao.updateJoined(room(1).txid, false)
        assertEquals(listOf("omega.room.topic3"), roomsDao.observeJoinedTopics().now())

        // A replace updates the stored room 2, adds room 5 and deletes rooms 1 and 3.
        roomsDao.replaceRooms(listOf(room(2, "two"), room(5)))
        assertEquals(setOf(room(2, "two"), room(5)), roomsDao.observeRooms().now().toSet())
    }

    private suspend fun roomsRow(txid: String): RoomEntity = roomsDao.findByTxid(txid)!!
}
