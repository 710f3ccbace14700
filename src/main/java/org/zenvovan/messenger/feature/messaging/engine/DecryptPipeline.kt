package org.zenvovan.messenger.feature.messaging.engine

import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.SmsgCipher
import org.zenvovan.messenger.core.crypto.SmsgCryptoException
import org.zenvovan.messenger.core.crypto.SmsgKeyVault
import org.zenvovan.messenger.core.db.dao.MessagesDao
import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.rpc.SmsgMessageDto

/**
 * Inbound pipeline that persists before a caller acks.
 *
 * **Contract.** [offer] runs a candidate end-to-end — SMSG trial-decrypt against
 * the local aliases (a room message is signed, not encrypted, so its hex body is
 * read directly), app-payload decode, and a Room insert — and returns only
 * after the row is committed or the message is classified. Every outcome is
 * cursor-advancing EXCEPT [OfferResult.Failed]: anything not addressed to our
 * aliases or malformed is recorded and advanced past so an undecryptable frame
 * cannot stall the queue.
 *
 * **Concurrency.** One consumer coroutine drains a bounded Channel.
 */
@Singleton
class DecryptPipeline @Inject constructor(
    private val cipher: SmsgCipher,
    private val vault: SmsgKeyVault,
    private val messagesDao: MessagesDao,
    private val clock: MessagingClock,
) {

    data class InboundCandidate(
        val msgid: String,
        val envelopeHex: String,
        val fromAddress: String? = null,
        val toAddress: String? = null,
        /** null = direct message; non-null is the room topic. */
        val topic: String? = null,
        val receivedEpochSeconds: Long? = null,
    )

    /**
     * advancesCursor is false only for Failed, so a local failure leaves the message to be offered
     * again.
     */
    sealed interface OfferResult {
        val msgid: String
        val advancesCursor: Boolean

        /** Envelope decrypted and committed to Room. */
        data class Decrypted(
            override val msgid: String,
            /** The alias that decrypted it; null for a room message, which is not encrypted. */
            val alias: String?,
            val clientMessageId: String?,
        ) : OfferResult {
            override val advancesCursor: Boolean = true
        }

        /** Already persisted by gateway message id or payload dedupe key. */
        data class Duplicate(
            override val msgid: String,
            val kind: DuplicateKind,
            val clientMessageId: String?,
        ) : OfferResult {
            override val advancesCursor: Boolean = true
        }

        /** Not addressed to any local alias. */
        data class NotForUs(override val msgid: String) : OfferResult {
            override val advancesCursor: Boolean = true
        }

        /** Terminally malformed; cursor may advance safely. */
        data class Invalid(
            override val msgid: String,
            val reason: InvalidReason,
            val cause: Throwable,
        ) : OfferResult {
            override val advancesCursor: Boolean = true
        }

        /** Local failure while handing off or processing. Never advances a durable cursor. */
        data class Failed(
            override val msgid: String,
            val cause: Throwable,
        ) : OfferResult {
            override val advancesCursor: Boolean = false
        }
    }

    /** Kinds of [OfferResult.Duplicate]. */
    enum class DuplicateKind {
        GATEWAY_MESSAGE_ID,
        PAYLOAD_DEDUPE_KEY,
        /** Neither the message id nor the dedupe key was found. */
        UNKNOWN,
    }

    /** Terminal classes of [OfferResult.Invalid]. */
    enum class InvalidReason {
        MALFORMED_ENVELOPE,
        INVALID_PAYLOAD,
    }

    /** Best-effort observer events; reliability decisions use [offer]. */
    sealed interface Event {
        data class Decrypted(val msgid: String, val alias: String?, val clientMessageId: String?) : Event
        data class Duplicate(val msgid: String, val kind: DuplicateKind, val clientMessageId: String?) : Event
        data class NotForUs(val msgid: String) : Event
        data class Invalid(val msgid: String, val reason: InvalidReason, val cause: Throwable) : Event
        data class Failed(val msgid: String, val cause: Throwable) : Event
    }

    /**
     * SupervisorJob keeps the scope alive after one consumer fails, so ensureRunningLocked can
     * launch another.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    // Replayed to late collectors, bounded.
    private val _events = MutableSharedFlow<Event>(replay = 32, extraBufferCapacity = 64)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    @Volatile
    private var channel: Channel<InboundWork> = newChannel()

    /** Cached alias snapshot + the name list it was built from. */
    @Volatile
    private var cachedAliases: List<AliasHint> = emptyList()

    @Volatile
    private var cachedAliasNames: List<String> = emptyList()

    /**
     * Must extend CancellationException because Job.cancel only accepts that type.
     */
    class PipelineCancelledException(message: String) : CancellationException(message)

    private data class InboundWork(
        val candidate: InboundCandidate,
        val completion: CompletableDeferred<OfferResult>,
    )

    @Volatile
    private var consumerJob: Job? = null

    /** Idempotent and synchronized with [stop]. */
    @Synchronized
    fun start() {
        ensureRunningLocked()
    }

    /** Cancel a consumer and prevent callers from waiting on work it will not drain. */
    @Synchronized
    fun stop() {
        // Closing with the cause fails senders blocked on a full channel. Work still queued is
        // failed here too, as a consumer cancelled before it first ran never drains.
        val cause = PipelineCancelledException("decrypt pipeline stopped")
        consumerJob?.cancel(cause)
        consumerJob = null
        channel.close(cause)
        drainPending(channel, cause)
        channel = newChannel()
    }

    /**
     * Process [candidate] on the consumer and wait for its durable outcome.
     */
    suspend fun offer(candidate: InboundCandidate): OfferResult {
        // Taken under the lock so the work goes to the channel the live consumer drains. send
        // suspends once CHANNEL_CAPACITY items are queued.
        val activeChannel = synchronized(this) { ensureRunningLocked() }
        val completion = CompletableDeferred<OfferResult>()
        try {
            activeChannel.send(InboundWork(candidate, completion))
        } catch (failure: Throwable) {
            _events.tryEmit(Event.Failed(candidate.msgid, failure))
            return OfferResult.Failed(candidate.msgid, failure)
        }
        return try {
            completion.await()
        } catch (failure: Throwable) {
            OfferResult.Failed(candidate.msgid, failure)
        }
    }

    @Synchronized
    private fun ensureRunningLocked(): Channel<InboundWork> {
        val existing = consumerJob
        // A consumer that has finished or was cancelled gets replaced, along with a fresh channel.
        // The old channel was already closed and drained by that consumer.
        if (existing != null && existing.isActive) return channel
        channel = newChannel()
        val activeChannel = channel
        consumerJob = scope.launch { consume(activeChannel) }
        return activeChannel
    }

    private suspend fun consume(activeChannel: Channel<InboundWork>) {
        // Captured so cleanup clears consumerJob and channel only while they still belong to this
        // run; a restart in between may already have installed a newer consumer and channel.
        val activeJob = coroutineContext[Job]
        val cause = try {
            var stopCause: Throwable? = null
            // process() returns a result for every classified outcome. Anything it throws, such as
            // a database error or cancellation, fails that caller and stops this consumer; the
            // next offer() starts a fresh one.
            for (work in activeChannel) {
                try {
                    val result = process(work.candidate)
                    emit(result)
                    work.completion.complete(result)
                } catch (failure: Throwable) {
                    _events.tryEmit(Event.Failed(work.candidate.msgid, failure))
                    work.completion.completeExceptionally(failure)
                    // Stop consuming; the channel is closed and pending work failed below.
                    stopCause = failure
                    break
                }
            }
            stopCause ?: PipelineCancelledException("decrypt pipeline consumer stopped")
        } catch (failure: Throwable) {
            // Cancellation from stop() or a failure while iterating lands here. The channel is
            // closed before draining so no new send can slip in after the drain; later senders get
            // an exception and return Failed.
            val stopped = PipelineCancelledException("decrypt pipeline consumer stopped")
            activeChannel.close(stopped)
            drainPending(activeChannel, stopped)
            synchronized(this) {
                if (consumerJob === activeJob) consumerJob = null
                if (channel === activeChannel) channel = newChannel()
            }
            // Rethrown so cancellation still propagates and ends this coroutine.
            throw failure
        }
        activeChannel.close(cause)
        drainPending(activeChannel, cause)
        synchronized(this) {
            if (consumerJob === activeJob) consumerJob = null
            if (channel === activeChannel) channel = newChannel()
        }
    }

    private fun drainPending(activeChannel: Channel<InboundWork>, cause: Throwable) {
        while (true) {
            // tryReceive never suspends, so draining still works inside a cancelled coroutine.
            val work = activeChannel.tryReceive().getOrNull() ?: break
            work.completion.completeExceptionally(cause)
        }
    }

    // ---------------------------------------------------------------- process

    private suspend fun process(candidate: InboundCandidate): OfferResult {
        val decrypted = try {
            // Room messages go out signed, not encrypted: the envelope is the payload itself, and
            // parsePayload below verifies it or falls back to the plain UTF-8 body.
            if (candidate.topic != null) {
                Decrypted(alias = null, plaintext = HexCodec.decode(candidate.envelopeHex))
            } else {
                tryDecrypt(candidate)
            }
        } catch (failure: IllegalArgumentException) {
            return OfferResult.Invalid(
                candidate.msgid,
                InvalidReason.MALFORMED_ENVELOPE,
                failure,
            )
        } catch (failure: SmsgCryptoException) {
            return OfferResult.Invalid(
                candidate.msgid,
                InvalidReason.MALFORMED_ENVELOPE,
                failure,
            )
        } ?: return OfferResult.NotForUs(candidate.msgid)

        return try {
            persist(candidate, decrypted)
        } catch (failure: AppMessagePayload.InvalidPayloadException) {
            OfferResult.Invalid(
                candidate.msgid,
                InvalidReason.INVALID_PAYLOAD,
                failure,
            )
        } catch (failure: IllegalArgumentException) {
            OfferResult.Invalid(
                candidate.msgid,
                InvalidReason.INVALID_PAYLOAD,
                failure,
            )
        } catch (failure: SmsgCryptoException) {
            OfferResult.Invalid(
                candidate.msgid,
                InvalidReason.INVALID_PAYLOAD,
                failure,
            )
        } finally {
            // Runs for every persist outcome. The body has already been decoded to a String by
            // now, so zeroing does not affect the stored row.
            decrypted.plaintext.fill(0)
        }
    }

    /** SMSG trial decryption across local aliases; the first alias that decrypts wins. */
    private fun tryDecrypt(candidate: InboundCandidate): Decrypted? {
        val aliases = orderedAliases(candidate)
        // With no usable aliases the hex is never decoded, so even a malformed envelope counts as
        // NotForUs.
        if (aliases.isEmpty()) return null
        val envelopeBytes = HexCodec.decode(candidate.envelopeHex)
        for (hint in aliases) {
            // A failure under one alias only means the key does not fit, so the next alias is
            // tried. Vault errors for one alias are skipped the same way.
            val plaintext = try {
                vault.usePrivateKey(hint.alias) { privateKey ->
                    try {
                        cipher.decrypt(envelopeBytes, privateKey)
                    } catch (_: SmsgCryptoException) {
                        null
                    }
                }
            } catch (_: SmsgCryptoException) {
                null
            }
            if (plaintext != null) return Decrypted(hint, plaintext)
        }
        return null
    }

    /**
     * When the envelope's `to` matches an alias, put it first. `to` is
     * never authenticated — it is only a hint that reorders work, never
     * trusted for provenance.
     */
    private fun orderedAliases(candidate: InboundCandidate): List<AliasHint> {
        val aliases = snapshotAliases()
        // A blank or absent `to` leaves the vault order unchanged.
        val hint = candidate.toAddress?.takeUnless { it.isBlank() } ?: return aliases
        val preferred = aliases.firstOrNull { it.matches(hint) } ?: return aliases
        if (aliases.size == 1) return aliases
        // Ids are compared by alias name, so the preferred entry appears only once.
        return buildList(aliases.size) {
            add(preferred)
            aliases.forEach { if (it.alias != preferred.alias) add(it) }
        }
    }

    /**
     * Alias hints built from the vault; aliases whose public key cannot be
     * read are skipped. Re-derived only when the sorted name list changes.
     */
    private fun snapshotAliases(): List<AliasHint> {
        // Sorting makes the cache comparison ignore the order the vault lists aliases in. A name
        // skipped for an unreadable key stays skipped until the name list changes.
        val names = vault.listAliases().sorted()
        if (names == cachedAliasNames) return cachedAliases
        val hints = names.mapNotNull { alias ->
            runCatching { vault.publicKey(alias)?.let { AliasHint(alias, it) } }.getOrNull()
        }
        cachedAliasNames = names
        cachedAliases = hints
        return hints
    }

    /** alias is null for a room message, which no alias decrypts. */
    private data class Decrypted(val alias: AliasHint?, val plaintext: ByteArray)

    private data class AliasHint(val alias: String, val publicKey: ByteArray) {
        /**
         * True for an exact alias name or for an address whose public-key hash matches this key.
         */
        fun matches(address: String): Boolean =
            alias == address || OmegaAddressCodec.matchesPublicKeyHash(address, publicKey)
    }

    private suspend fun persist(
        candidate: InboundCandidate,
        decrypted: Decrypted,
    ): OfferResult {
        // A missing gateway receive time falls back to the local clock.
        val receivedAtEpochSeconds = candidate.receivedEpochSeconds ?: clock.nowEpochSeconds()
        val parsed = parsePayload(candidate, decrypted.plaintext)
        val payload = parsed.payload
        val isRoom = candidate.topic != null
        val transport = if (isRoom) MessagingConstants.TRANSPORT_ROOM else MessagingConstants.TRANSPORT_DM
        // Provenance is never taken from the envelope's spoofable `from`.
        val provenanceSenderAddress = payload?.senderAddress
        // Rooms key on the topic and may have a null sender. A direct message without a verified
        // sender is rejected as INVALID_PAYLOAD.
        val conversationId = if (isRoom) {
            ConversationIds.room(candidate.topic!!)
        } else {
            provenanceSenderAddress?.let(ConversationIds::direct)
                ?: throw AppMessagePayload.InvalidPayloadException(
                    "authenticated direct message missing sender",
                )
        }
        val entity = MessageEntity(
            messageId = candidate.msgid,
            conversationId = conversationId,
            senderAddress = provenanceSenderAddress,
            recipientAddress = decrypted.alias?.let { resolveRecipientAddress(candidate, it) },
            roomTopic = candidate.topic,
            body = parsed.body,
            direction = MessagingConstants.DIRECTION_IN,
            transport = transport,
            isRead = false,
            createdAtEpochSeconds = effectiveCreatedAt(
                payload?.createdAtEpochSeconds,
                receivedAtEpochSeconds,
            ),
            receivedAtEpochSeconds = receivedAtEpochSeconds,
            clientMessageId = payload?.clientMessageId,
            senderSequence = payload?.senderSequence,
            dedupeKey = payload?.dedupeKey(),
        )

        // insertIgnore returns -1 when the row was ignored as a duplicate.
        val rowId = messagesDao.insertIgnore(entity)
        if (rowId == -1L) {
            return OfferResult.Duplicate(
                msgid = candidate.msgid,
                kind = duplicateKindFor(entity),
                clientMessageId = payload?.clientMessageId,
            )
        }
        return OfferResult.Decrypted(
            msgid = candidate.msgid,
            alias = decrypted.alias?.alias,
            clientMessageId = payload?.clientMessageId,
        )
    }

    /** Reconstruct why a row was ignored without trusting the caller's view. */
    private suspend fun duplicateKindFor(entity: MessageEntity): DuplicateKind = when {
        // Message id is checked first, so a row matching both is reported as GATEWAY_MESSAGE_ID.
        messagesDao.existsMessageId(entity.messageId) -> DuplicateKind.GATEWAY_MESSAGE_ID
        entity.dedupeKey?.let { messagesDao.existsDedupeKey(it) } == true ->
            DuplicateKind.PAYLOAD_DEDUPE_KEY
        else -> DuplicateKind.UNKNOWN
    }

    private fun parsePayload(
        candidate: InboundCandidate,
        plaintext: ByteArray,
    ): ParsedPayload {
        // A direct message must carry a verified payload, because its sender comes only from that
        // payload. A room message falls back to a strict UTF-8 body with payload = null, which
        // leaves sender, clientMessageId and dedupeKey null.
        val isDirectMessage = candidate.topic == null
        return try {
            val payload = AppMessagePayload.decodeAndVerify(plaintext)
            ParsedPayload(payload.body, payload)
        } catch (failure: AppMessagePayload.InvalidPayloadException) {
            if (isDirectMessage) throw failure
            ParsedPayload(AppMessagePayload.decodeUtf8(plaintext, "room body"), payload = null)
        } catch (failure: IllegalArgumentException) {
            if (isDirectMessage) throw failure
            ParsedPayload(AppMessagePayload.decodeUtf8(plaintext, "room body"), payload = null)
        }
    }

    /**
     * Trust a plain-text envelope recipient hint only when it matches the alias
     * that actually decrypted the envelope. Otherwise use that alias itself when
     * it matches its own public key hash, else null. This prevents an edited
     * unsigned `to` hint from becoming the stored `recipientAddress`.
     */
    private fun resolveRecipientAddress(
        candidate: InboundCandidate,
        alias: AliasHint,
    ): String? {
        val hint = candidate.toAddress
        // The hint is accepted only when it matches the alias that actually decrypted the
        // envelope.
        if (!hint.isNullOrBlank() && alias.matches(hint)) return hint
        return alias.alias.takeIf {
            OmegaAddressCodec.matchesPublicKeyHash(it, alias.publicKey)
        }
    }

    /**
     * Payload timestamps are sender-chosen. Accept only mild future skew and
     * bounded history; otherwise use the received timestamp.
     */
    private fun effectiveCreatedAt(
        payloadCreatedAtEpochSeconds: Long?,
        receivedAtEpochSeconds: Long,
    ): Long {
        // The window is centred on the local clock, not on the receive time. Example: with now =
        // 10_000_000 the window is 7_408_000..10_000_300, so a payload stamp of now + 600 is
        // replaced by receivedAtEpochSeconds.
        val now = clock.nowEpochSeconds()
        return payloadCreatedAtEpochSeconds
            ?.takeIf { it in (now - MAX_PAST_SKEW_SECONDS)..(now + MAX_FUTURE_SKEW_SECONDS) }
            ?: receivedAtEpochSeconds
    }

    private data class ParsedPayload(
        val body: String,
        val payload: AppMessagePayload?,
    )

    private fun emit(result: OfferResult) {
        // tryEmit does not suspend. If a slow collector has filled the buffer, the event is
        // dropped, which is why offer() results are the reliability signal.
        _events.tryEmit(
            when (result) {
                is OfferResult.Decrypted -> Event.Decrypted(
                    result.msgid,
                    result.alias,
                    result.clientMessageId,
                )
                is OfferResult.Duplicate -> Event.Duplicate(
                    result.msgid,
                    result.kind,
                    result.clientMessageId,
                )
                is OfferResult.NotForUs -> Event.NotForUs(result.msgid)
                is OfferResult.Invalid -> Event.Invalid(
                    result.msgid,
                    result.reason,
                    result.cause,
                )
                is OfferResult.Failed -> Event.Failed(result.msgid, result.cause)
            },
        )
    }

    companion object {
        /**
         * Upper bound on queued work; senders suspend beyond it.
         */
        private const val CHANNEL_CAPACITY = 256

        /** Accept only mild future and bounded historical sender clocks. */
        private const val MAX_FUTURE_SKEW_SECONDS = 5L * 60L
        /**
         * 30 days: 30 * 24 * 60 * 60 = 2_592_000 seconds.
         */
        private const val MAX_PAST_SKEW_SECONDS = 30L * 24L * 60L * 60L

        /**
         * Builds a candidate from an RPC message. Returns null when the
         * message carries no envelope text.
         */
        fun candidateFromDto(
            dto: SmsgMessageDto,
            topic: String?,
        ): InboundCandidate? {
            // Blank text is treated like a missing envelope.
            val envelope = dto.text?.takeIf { it.isNotBlank() } ?: return null
            return InboundCandidate(
                msgid = dto.msgid,
                envelopeHex = envelope,
                fromAddress = dto.from,
                toAddress = dto.to,
                topic = topic,
                receivedEpochSeconds = dto.received,
            )
        }

        private fun newChannel() = Channel<InboundWork>(CHANNEL_CAPACITY)
    }
}
