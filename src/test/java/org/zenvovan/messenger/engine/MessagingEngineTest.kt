/*
 * Each test drives app.messagingEngine, then runs OutboxWorker and InboxSyncWorker by hand through
 * runWorker, and reads the outcome back from Room flows with now(). In the two delivery tests, the
 * sender's local message row is deleted between sending and syncing, so the synced copy is the
 * only row the single() lookups can match. The failure test checks the outbox's retry accounting,
 * then calls OutboxDao.claimReady with chosen timestamps to pin down the backoff. The DAOs,
 * database and key vault come from the engine's injected fields, so the test reads and writes the
 * same state the engine does.
 */
package org.zenvovan.messenger.engine

import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.data.repository.impl.DefaultRoomRepository
import org.zenvovan.messenger.feature.messaging.engine.InboxSyncWorker
import org.zenvovan.messenger.feature.messaging.engine.OutboxWorker
import org.zenvovan.messenger.feature.messaging.engine.SendDirectMessageRequest
import org.zenvovan.messenger.feature.messaging.engine.SendTopicMessageRequest
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.ui.dm.KeyVaultDmSenderAddressResolver

/**
 * The background messaging jobs end to end: the engine queues, OutboxWorker sends to the gateway
 * stand-in, InboxSyncWorker fetches, decrypts or verifies, and stores.
 */
@RunWith(StandInRunner::class)
class MessagingEngineTest {

    /**
     * A getter rather than a stored value, so the engine is read from app at each use and not when
     * the test instance is constructed.
     */
    private val engine get() = app.messagingEngine
    /**
     * The !! fails the test at once if the key vault yields no sender address.
     */
    private val sender get() = KeyVaultDmSenderAddressResolver(keyVault).resolveSenderAddress()!!

    @Test
    fun directMessageIsSentByOutboxWorker_andLandsInTheRecipientsInbox() {
        // The recipient key is generated in this device's own vault under a random label, which
        // lets the later sync decrypt the message here; its address is the codec's encoding of the
        // key's hash160.
        val recipientKey = keyVault.generateKey("recipient-" + UUID.randomUUID())
        val recipient = OmegaAddressCodec.encode(0x00, SmsgCryptoPrimitives.hash160(recipientKey))
        val text = "direct " + UUID.randomUUID()

        // The work ids are taken before sending, so the assertion below sees only work enqueued by
        // this send and not work left over from earlier.
        val queued = outboxWork()
        val id = runBlocking { engine.sendDirectMessage(SendDirectMessageRequest(recipient, text, sender, recipientKey)) }
        assertTrue("the engine enqueues OutboxWorker", (outboxWork() - queued).isNotEmpty())
        // The worker is run directly rather than left to WorkManager; a successful pass leaves the
        // row in STATUS_SENT.
        assertEquals(Result.success(), runWorker<OutboxWorker>())
        assertEquals(OutboxEntity.STATUS_SENT, outboxRow(id)?.status)

        // Sender and recipient share this device: the recipient's device has no sender's copy,
        // which the synced message would otherwise (rightly) duplicate.
        dropLocalCopy(id)
        // The sync fetches from the gateway, decrypts with the recipient key held in the same
        // vault, and stores the message as incoming.
        assertEquals(Result.success(), runWorker<InboxSyncWorker>())
        // The conversation is keyed by the sender's address. single() fails if the message is
        // missing or stored twice.
        val received = engine.observeDirect(sender).now().single { it.body == text }
        assertEquals("IN" to sender, received.direction to received.senderAddress)
    }

    @Test
    fun roomMessageLandsInTheJoinedRoomsConversation() {
        // The second room of the runner's room list.
        val room = StandInRunner.ROOMS[1]
        // Fills the rooms table from the gateway first; without it, findByTxid has no row to
        // return.
        runBlocking { DefaultRoomRepository(database, gateway).refreshDirectory() }
        runBlocking { roomsDao.updateJoined(room.txid, true) }
        val topic = runBlocking { roomsDao.findByTxid(room.txid)!!.topic }
        // The subscription follows the joined flag asynchronously. awaitTrue keeps idling the main
        // looper until the topic appears.
        awaitTrue("the joined room is subscribed") { topic in engine.topics().backgroundSnapshot() }

        val text = "room " + UUID.randomUUID()
        val id = runBlocking { engine.sendTopicMessage(SendTopicMessageRequest(topic, text, sender)) }
        assertEquals(Result.success(), runWorker<OutboxWorker>())
        assertEquals(OutboxEntity.STATUS_SENT, outboxRow(id)?.status)

        // As another member's device would see it, without the sender's local copy.
        dropLocalCopy(id)
        assertEquals(Result.success(), runWorker<InboxSyncWorker>())
        val received = engine.observeRoom(topic).now().single { it.body == text }
        assertEquals("IN" to sender, received.direction to received.senderAddress)
    }

    @Test
    fun failedSendIsRetriedAfterBackoff_notWithinTheNextDrain() {
        // A sender whose key this device does not hold: building the envelope fails.
        val stranger = OmegaAddressCodec.encode(0x00, SmsgCryptoPrimitives.hash160(ByteArray(33) { 2 }))
        val id = runBlocking {
            engine.sendTopicMessage(SendTopicMessageRequest("omega.room.retry", "retry " + UUID.randomUUID(), stranger))
        }
        // The worker still reports success: the failed send is recorded on the outbox row, not in
        // the worker's result.
        assertEquals(Result.success(), runWorker<OutboxWorker>())
        val failed = outboxRow(id)!!
        // After one failed attempt the row is FAILED with retryCount 1.
        assertEquals(OutboxEntity.STATUS_FAILED to 1, failed.status to failed.retryCount)

        // A second drain right away leaves the row alone.
        assertEquals(Result.success(), runWorker<OutboxWorker>())
        // The whole row is compared, so status, retryCount and the attempt time must all be
        // unchanged.
        assertEquals(failed, outboxRow(id))

        // The outbox's backoff: due again 5 s after the first attempt.
        val attempt = failed.lastAttemptEpochSeconds!!
        // For example, with lastAttempt 1000, claimReady(16, 1004) returns nothing, while
        // claimReady(16, 1005) claims the row and its retryCount becomes 2.
        runBlocking {
            assertTrue(outboxDao.claimReady(16, attempt + 4).isEmpty())
            assertEquals(listOf(id to 2), outboxDao.claimReady(16, attempt + 5).map { it.id to it.retryCount })
        }
    }

    /**
     * get() blocks on WorkManager's future. Only the ids are kept, for the before-and-after set
     * difference.
     */
    private fun outboxWork(): Set<UUID> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(OutboxWorker.UNIQUE_NAME).get().map { it.id }.toSet()

    /**
     * Returns null when no outbox row has this id.
     */
    private fun outboxRow(id: String): OutboxEntity? = engine.observeOutbox().now().firstOrNull { it.id == id }

    /**
     * The id returned by the send is used as the message row's messageId. The row is deleted with
     * raw SQL on Room's open connection.
     */
    private fun dropLocalCopy(messageId: String) {
        database.openHelper.writableDatabase.execSQL("DELETE FROM messages WHERE messageId = ?", arrayOf(messageId))
    }
}
