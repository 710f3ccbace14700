/*
 * Holds the trollbox chat screen state in one MutableStateFlow that is changed only through atomic
 * update calls. Composer text is cleaned on every edit and normalized again before posting, and a
 * cooldown timestamp gates sending. A polling coroutine fetches messages from the repository every
 * 15 seconds and merges them into a capped list ordered by time. start begins polling, and stop or
 * onCleared cancels it. A Mutex makes overlapping refreshes skip rather than run twice, and an
 * accepted send triggers an extra refresh.
 */
package org.zenvovan.messenger.feature.trollbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.rpc.TrollboxMessageDto

const val TROLLBOX_MAX_CHARS = 256
const val TROLLBOX_POLL_INTERVAL_MS = 15_000L
const val TROLLBOX_RATE_LIMIT_MS = 30_000L

private const val MAX_MESSAGES = 200

fun sanitizeTrollboxComposerInput(raw: String): String {
    val out = StringBuilder(minOf(raw.length, TROLLBOX_MAX_CHARS))
    for (ch in raw) {
        if (out.length >= TROLLBOX_MAX_CHARS) break
        val normalized = when (ch) {
            '\r' -> '\n'
            else -> ch
        }
        if (normalized.isISOControl() && normalized != '\n' && normalized != '\t') continue
        out.append(normalized)
    }
    return out.toString()
}

/**
 * Trims trailing whitespace on each line, collapses runs of blank lines into one, then trims both
 * ends; blank input gives "". Example: "hi  \n\n  \nyo" becomes "hi\n\nyo".
 */
fun normalizeOutgoingTrollboxBody(input: String): String {
    val sanitized = sanitizeTrollboxComposerInput(input)
    if (sanitized.isBlank()) return ""

    val normalizedLines = sanitized
        .lineSequence()
        .map { line -> line.trimEnd() }
        .toList()

    val out = StringBuilder(sanitized.length)
    // Starting as true drops blank lines at the very beginning.
    var previousBlank = true
    for (line in normalizedLines) {
        val isBlank = line.isBlank()
        if (isBlank && previousBlank) continue
        if (out.isNotEmpty()) out.append('\n')
        out.append(if (isBlank) "" else line)
        previousBlank = isBlank
    }

    return out.toString().trim()
}

/**
 * Example: 1_700_000_000 becomes 1_700_000_000_000, while 0 and negative inputs yield 0.
 */
fun normalizedTrollboxTimestampMs(timestampMs: Long): Long {
    val raw = timestampMs.coerceAtLeast(0L)
    // Values below 1e11 are taken as unix seconds and converted to ms.
    return if (raw in 1L..99_999_999_999L) raw * 1_000L else raw
}

/**
 * The id joins address, timestamp and text, so the same message fetched on later polls gets the
 * same id and is deduplicated in merge. Identical posts from one address with the same timestamp
 * collapse into one.
 */
private fun TrollboxMessageDto.idString(): String = "$address:$timestamp:$message"

/**
 * Only a GatewayHttpException with status 429 or 5xx gets distinct wording; every other failure
 * shares the generic text.
 */
internal fun trollboxRefreshError(failure: Throwable): String =
    when (failure) {
        is GatewayHttpException -> when (failure.code) {
            429 -> "Trollbox refresh is temporarily rate-limited. Try again shortly."
            in 500..599 -> "Trollbox is temporarily unavailable. Try again shortly."
            else -> "Trollbox refresh failed. Try again."
        }
        is IOException -> "Trollbox refresh failed. Try again."
        else -> "Trollbox refresh failed. Try again."
    }

internal fun trollboxSendError(failure: Throwable): String =
    when (failure) {
        is IOException -> "Trollbox send failed. Try again."
        else -> "Trollbox send failed. Try again."
    }

@HiltViewModel
class TrollboxViewModel @Inject constructor(
    private val repository: TrollboxRepository,
) : ViewModel() {
    /**
     * The initial cooldown is read from the repository rather than starting at zero.
     */
    private val _uiState = MutableStateFlow(TrollboxUiState(cooldownUntilMs = repository.cooldownUntilMs()))
    val uiState: StateFlow<TrollboxUiState> = _uiState.asStateFlow()
    private val refreshMutex = Mutex()
    private var pollJob: Job? = null

    fun start() {
        // A second start while the loop is active is ignored, so no duplicate poller is launched.
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The first refresh runs immediately. A refresh skipped by the mutex still waits
                // the full interval before the next try.
                refresh()
                delay(TROLLBOX_POLL_INTERVAL_MS)
            }
        }
    }

    fun stop() {
        pollJob?.cancel()
        pollJob = null
    }

    fun onInputChanged(text: String) {
        val sanitized = sanitizeTrollboxComposerInput(text)
        // Any shortening by sanitizing shows the notice, and an edit that is not shortened clears
        // any earlier error.
        val wasTruncated = sanitized.length < text.length
        _uiState.update {
            it.copy(
                input = sanitized,
                error = if (wasTruncated) "Message truncated to 256 characters." else null,
            )
        }
    }

    fun send() {
        val state = _uiState.value
        // A blank body reports an error, while a cooldown or a send already in flight returns
        // without any message.
        val normalized = normalizeOutgoingTrollboxBody(state.input)
        if (normalized.isEmpty()) {
            _uiState.update { it.copy(error = "Message cannot be blank.") }
            return
        }
        if (!canSend(state = state, body = normalized)) return
        if (state.sending) return
        // Writing the normalized body back shows the exact text being posted while sending is
        // true.
        _uiState.update { it.copy(sending = true, input = normalized, error = null) }
        viewModelScope.launch {
            val nowMs = System.currentTimeMillis()
            // A thrown failure is folded into Rejected, so the when below handles exceptions the
            // same way as a server rejection.
            val outcome = runCatching { repository.send(normalized, nowMs) }
                .getOrElse { throwable ->
                    TrollboxRepository.SendOutcome.Rejected(trollboxSendError(throwable))
                }
            when (outcome) {
                is TrollboxRepository.SendOutcome.Accepted -> {
                    _uiState.update {
                        it.copy(
                            input = "",
                            sending = false,
                            cooldownUntilMs = outcome.cooldownUntilMs,
                            error = null,
                        )
                    }
                    // Shows the new post without waiting for the next poll, but it is skipped if a
                    // poll refresh holds the mutex.
                    refresh()
                }

                is TrollboxRepository.SendOutcome.RateLimited -> {
                    // The input is kept so the user can retry once the new cooldown ends.
                    _uiState.update {
                        it.copy(
                            sending = false,
                            cooldownUntilMs = outcome.cooldownUntilMs,
                            error = outcome.reason,
                        )
                    }
                }

                is TrollboxRepository.SendOutcome.Rejected -> {
                    _uiState.update { it.copy(sending = false, error = outcome.reason) }
                }
            }
        }
    }

    /**
     * Defaults let the UI call canSend() with no arguments; e.g. a 10-character body with the
     * cooldown 5000 ms ahead returns false.
     */
    fun canSend(
        state: TrollboxUiState = _uiState.value,
        body: String = normalizeOutgoingTrollboxBody(state.input),
        remainingMs: Long = rateLimitRemainingMs(state),
    ): Boolean = body.isNotEmpty() &&
        body.length <= TROLLBOX_MAX_CHARS &&
        remainingMs <= 0L

    /**
     * Clamped at 0 once the cooldown has passed; e.g. cooldownUntilMs 40_000 at now 25_000 gives
     * 15_000.
     */
    fun rateLimitRemainingMs(
        state: TrollboxUiState = _uiState.value,
        nowMs: Long = System.currentTimeMillis(),
    ): Long = (state.cooldownUntilMs - nowMs).coerceAtLeast(0L)

    private suspend fun refresh() {
        // A refresh already in flight makes this call a no-op.
        if (!refreshMutex.tryLock()) return
        try {
            // loading is set only while the list is empty, so background polls over existing
            // messages don't flag loading.
            _uiState.update { current ->
                if (current.messages.isEmpty() && !current.loading) current.copy(loading = true) else current
            }

            val outcome = runCatching { repository.list() }
            outcome.onSuccess { list ->
                _uiState.update { state ->
                    val merged = merge(state.messages, list)
                    // Keeps the same state instance when merge returned the old list and there is
                    // no loading flag or error to clear.
                    if (merged === state.messages && !state.loading && state.error == null) state
                    else state.copy(messages = merged, loading = false, error = null)
                }
            }
            outcome.onFailure { throwable ->
                val error = trollboxRefreshError(throwable)
                _uiState.update { state ->
                    if (state.error == error && !state.loading) state
                    else state.copy(loading = false, error = error)
                }
            }
        } finally {
            // Unlocking in finally means a failure or cancellation during list cannot leave the
            // mutex held, which would make every later refresh a no-op.
            refreshMutex.unlock()
        }
    }

    // Returns the existing list instance when nothing changed, so callers can skip the state update.
    private fun merge(
        existing: List<TrollboxMessage>,
        incoming: List<TrollboxMessageDto>,
    ): List<TrollboxMessage> {
        if (incoming.isEmpty()) return existing
        // isSelf is carried over only from addresses already marked as self in the existing list.
        val selfAddresses = existing.filter { it.isSelf }.map { it.address }.toSet()
        // Existing messages come first, so distinctBy keeps the existing copy of a repeated id. A
        // stable sort by timestamp follows, then only the newest 200 are kept; e.g. 195 existing
        // plus 10 new ids gives 205, trimmed to 200.
        val next = (existing + incoming.map { dto ->
            TrollboxMessage(
                id = dto.idString(),
                address = dto.address,
                body = dto.message,
                timestampMs = normalizedTrollboxTimestampMs(dto.timestamp),
                isSelf = dto.address in selfAddresses,
            )
        })
            .distinctBy { it.id }
            .sortedBy { it.timestampMs }
            .takeLast(MAX_MESSAGES)
        // A structural comparison returns the old instance so refresh can detect "no change" by
        // identity.
        return if (next == existing) existing else next
    }

    override fun onCleared() {
        // Cancels the poll loop when the view model is cleared.
        stop()
        super.onCleared()
    }
}
