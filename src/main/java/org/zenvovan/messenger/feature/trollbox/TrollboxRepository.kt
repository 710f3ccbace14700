/*
 * Lists trollbox messages and sends new ones through the gateway, while keeping a local send
 * cooldown in TrollboxLocalStateStore. send maps every response or thrown gateway/IO failure to
 * one SendOutcome. For accepted sends, rate-limit replies, HTTP 429 and I/O failures, it stores
 * the new deadline before returning. cooldownUntilMs reads that stored deadline back.
 */
package org.zenvovan.messenger.feature.trollbox

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import org.zenvovan.messenger.core.network.GatewayApiService
import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.core.network.TrollboxSendRequest
import org.zenvovan.messenger.rpc.TrollboxMessageDto

@Singleton
class TrollboxRepository @Inject constructor(
    private val gateway: GatewayApiService,
    private val localStateStore: TrollboxLocalStateStore,
) {
    fun cooldownUntilMs(): Long =
        localStateStore.cooldownUntilMs()

    /**
     * Passes null as the first gateway argument together with the limit, and returns only the
     * messages list.
     */
    suspend fun list(limit: Int = 50): List<TrollboxMessageDto> =
        gateway.trollbox(null, limit).messages

    suspend fun send(body: String, nowMs: Long = System.currentTimeMillis()): SendOutcome {
        try {
            val response = gateway.trollboxSend(TrollboxSendRequest(body))
            if (response.accepted) {
                // Example: with nowMs 1000, the stored deadline is 1000 + TROLLBOX_RATE_LIMIT_MS.
                val cooldownUntil = nowMs + TROLLBOX_RATE_LIMIT_MS
                localStateStore.setCooldownUntilMs(cooldownUntil)
                return SendOutcome.Accepted(msgid = response.msgid, cooldownUntilMs = cooldownUntil)
            }
            // A non-accepted response still counts as rate-limited when its error text matches.
            // Otherwise it becomes a plain rejection and the stored cooldown is left unchanged.
            val cooldownUntil = rejectedCooldownUntil(nowMs, response.error)
            if (cooldownUntil != null) {
                localStateStore.setCooldownUntilMs(cooldownUntil)
                return SendOutcome.RateLimited(
                    reason = "Trollbox is rate-limited. Try again shortly.",
                    cooldownUntilMs = cooldownUntil,
                )
            }
            return SendOutcome.Rejected("Trollbox send failed. Try again.")
        } catch (error: GatewayHttpException) {
            // Only 429 sets a cooldown. 5xx and all other codes return Rejected with different
            // messages and leave the stored deadline untouched.
            return when (error.code) {
                429 -> {
                    // The server's retry-after, when present, replaces the default window. For
                    // example, retryAfterMillis 5000 with nowMs 1000 gives 6000.
                    val cooldownUntil = nowMs + (error.retryAfterMillis ?: TROLLBOX_RATE_LIMIT_MS)
                    localStateStore.setCooldownUntilMs(cooldownUntil)
                    SendOutcome.RateLimited(
                        reason = "Trollbox is rate-limited. Try again shortly.",
                        cooldownUntilMs = cooldownUntil,
                    )
                }
                in 500..599 -> SendOutcome.Rejected("Trollbox is temporarily unavailable. Try again shortly.")
                else -> SendOutcome.Rejected("Trollbox send failed. Try again.")
            }
        } catch (_: IOException) {
            // An I/O failure can happen after the server accepted the message, so the full default
            // cooldown is applied as if the send succeeded.
            val cooldownUntil = nowMs + TROLLBOX_RATE_LIMIT_MS
            localStateStore.setCooldownUntilMs(cooldownUntil)
            return SendOutcome.RateLimited(
                reason = "Trollbox send may have been delivered. Cooling down.",
                cooldownUntilMs = cooldownUntil,
            )
        }
    }

    /**
     * Accepted and RateLimited carry the deadline just stored. Rejected carries only a user-facing
     * message.
     */
    sealed interface SendOutcome {
        data class Accepted(val msgid: String?, val cooldownUntilMs: Long) : SendOutcome
        data class RateLimited(val reason: String, val cooldownUntilMs: Long) : SendOutcome
        data class Rejected(val reason: String) : SendOutcome
    }
}

/**
 * Returns nowMs plus the default window when the error text looks like a rate limit, otherwise
 * null. For example, "Too Many Requests" yields a deadline, while a null error yields null.
 */
internal fun rejectedCooldownUntil(nowMs: Long, error: String?): Long? {
    if (!error.isRateLimitError()) return null
    return nowMs + TROLLBOX_RATE_LIMIT_MS
}

private fun String?.isRateLimitError(): Boolean {
    // A null error is false. Matching is a case-insensitive substring search after trimming, so "
    // Please SLOW DOWN " matches.
    val value = this?.trim()?.lowercase() ?: return false
    return value.contains("rate limit") ||
        value.contains("rate-limit") ||
        value.contains("too many") ||
        value.contains("cooldown") ||
        value.contains("slow down")
}
