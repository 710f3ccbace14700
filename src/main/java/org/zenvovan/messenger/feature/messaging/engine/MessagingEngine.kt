/*
 * Coordinates messaging for the whole process. start() launches a collector that mirrors the
 * joined room topics from the database into SubscribedTopics, schedules inbox sync, and schedules
 * outbox work if ready items exist; stop() cancels these and stops the decrypt pipeline. Both are
 * @Synchronized because they share the two job fields. Sends persist through the use cases and
 * then enqueue outbox work. Reads hand out DAO flows keyed by ConversationIds.
 */
package org.zenvovan.messenger.feature.messaging.engine

import android.content.Context
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.dao.OutboxDao
import org.zenvovan.messenger.core.db.dao.RoomsDao
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.core.db.entity.OutboxEntity

/**
 * Process-scoped messaging entry point.
 */
@Singleton
class MessagingEngine @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val sendDirect: SendDirectMessageUseCase,
    private val sendTopic: SendTopicMessageUseCase,
    private val decryptPipeline: DecryptPipeline,
    private val syncService: InboxSyncService,
    private val subscribedTopics: SubscribedTopics,
    private val messagesDao: MessagesDao,
    private val outboxDao: OutboxDao,
    private val roomsDao: RoomsDao,
    private val clock: MessagingClock,
) {
    /**
     * Resolved on first use, so building the engine does not touch WorkManager.
     */
    private val workManager by lazy { WorkManager.getInstance(appContext) }
    /**
     * SupervisorJob keeps a failed collector from cancelling the scope, so a later start() can
     * still launch jobs in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var joinedTopicsJob: Job? = null
    private var outboxRecoveryJob: Job? = null

    @Synchronized
    fun start() {
        // Evaluates to true when the job is null, completed or cancelled, so repeated start()
        // calls never run two collectors.
        if (joinedTopicsJob?.isActive != true) {
            joinedTopicsJob = scope.launch {
                roomsDao.observeJoinedTopics().collect { topics ->
                    subscribedTopics.replaceJoinedRoomTopics(topics)
                }
            }
        }
        InboxSyncWorker.schedule(appContext, workManager)
        if (outboxRecoveryJob?.isActive != true) {
            outboxRecoveryJob = scope.launch {
                // Checked once with the current time; outbox work is scheduled only if the DAO
                // reports ready items at that moment.
                if (outboxDao.hasReadyWork(clock.nowEpochSeconds())) {
                    OutboxWorker.ensureScheduled(workManager)
                }
            }
        }
    }

    @Synchronized
    fun stop() {
        InboxSyncWorker.cancel(workManager)
        joinedTopicsJob?.cancel()
        // Clearing the field lets the next start() launch a fresh collector.
        joinedTopicsJob = null
        outboxRecoveryJob?.cancel()
        outboxRecoveryJob = null
        decryptPipeline.stop()
    }

    /**
     * Outbox work is enqueued only after the use case returns, so if it throws, nothing is
     * enqueued; its returned string is passed through.
     */
    suspend fun sendDirectMessage(request: SendDirectMessageRequest): String =
        sendDirect(request).also { OutboxWorker.enqueue(workManager) }

    suspend fun sendTopicMessage(request: SendTopicMessageRequest): String =
        sendTopic(request).also { OutboxWorker.enqueue(workManager) }

    fun subscribeTopic(topic: String) {
        subscribedTopics.subscribeRoom(topic)
    }

    fun unsubscribeTopic(topic: String) {
        subscribedTopics.unsubscribeRoom(topic)
    }

    /**
     * Gives the same flow as observeRoom(topic).
     */
    fun observeTopic(topic: String): Flow<List<MessageEntity>> =
        messagesDao.observeConversation(ConversationIds.room(topic))

    suspend fun syncTopic(topic: String): InboxSyncService.SyncOutcome = syncService.sync(topic)

    /**
     * Syncs whichever topics are in the subscription snapshot when called.
     */
    suspend fun syncNow(): List<InboxSyncService.SyncOutcome> =
        syncService.syncAll(subscribedTopics.snapshot())

    fun observeConversation(conversationId: String): Flow<List<MessageEntity>> =
        messagesDao.observeConversation(conversationId)

    fun observeDirect(peerAddress: String): Flow<List<MessageEntity>> =
        observeConversation(ConversationIds.direct(peerAddress))

    fun observeRoom(topic: String): Flow<List<MessageEntity>> =
        observeConversation(ConversationIds.room(topic))

    fun observeOutbox(): Flow<List<OutboxEntity>> = outboxDao.observeAll()

    suspend fun markConversationRead(conversationId: String) {
        messagesDao.markConversationRead(conversationId)
    }

    suspend fun discardOutboxItem(id: String) {
        outboxDao.delete(id)
    }

    fun decryptEvents(): SharedFlow<DecryptPipeline.Event> = decryptPipeline.events

    fun topics(): SubscribedTopics = subscribedTopics
}
