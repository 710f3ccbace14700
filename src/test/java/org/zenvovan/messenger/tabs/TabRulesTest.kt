/*
 * Tests the rules under the trollbox and settings screens without drawing them. The first test
 * drives a TrollboxRepository against a scripted gateway and a store on the app context, checking
 * how each send outcome sets the cooldown. It then hands that repository to a TrollboxViewModel to
 * see how a new screen reads the cooldown. The others feed fixed inputs to the trollbox text and
 * timestamp helpers and to ConnectionFormState's validation and conversion.
 */
package org.zenvovan.messenger.tabs

import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.network.GatewayApiService
import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.core.network.HealthResponse
import org.zenvovan.messenger.core.network.MessagesPage
import org.zenvovan.messenger.core.network.RoomsPage
import org.zenvovan.messenger.core.network.SendEnvelopeRequest
import org.zenvovan.messenger.core.network.SendEnvelopeResult
import org.zenvovan.messenger.core.network.TrollboxSendRequest
import org.zenvovan.messenger.core.network.TrollboxSendResult
import org.zenvovan.messenger.feature.trollbox.AndroidTrollboxLocalStateStore
import org.zenvovan.messenger.feature.trollbox.TrollboxRepository
import org.zenvovan.messenger.feature.trollbox.TrollboxRepository.SendOutcome
import org.zenvovan.messenger.feature.trollbox.TrollboxUiState
import org.zenvovan.messenger.feature.trollbox.TrollboxViewModel
import org.zenvovan.messenger.feature.trollbox.normalizeOutgoingTrollboxBody
import org.zenvovan.messenger.feature.trollbox.normalizedTrollboxTimestampMs
import org.zenvovan.messenger.feature.trollbox.sanitizeTrollboxComposerInput
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.ui.settings.ConnectionFormState

@RunWith(StandInRunner::class)
class TabRulesTest {

    /** A gateway whose trollbox send answers with [answer]; the rest is never reached. */
    private class TrollboxGateway(var answer: () -> TrollboxSendResult) : GatewayApiService {
        /**
         * Every endpoint but trollboxSend throws, so a repository path that touches any other call
         * fails the test.
         */
        override suspend fun health(): HealthResponse = error("unused")
        override suspend fun send(request: SendEnvelopeRequest): SendEnvelopeResult = error("unused")
        override suspend fun messages(topic: String, cursor: String?): MessagesPage = error("unused")
        override suspend fun rooms(cursor: String?, flags: String?): RoomsPage = error("unused")
        override suspend fun trollboxSend(request: TrollboxSendRequest): TrollboxSendResult = answer()
    }

    /**
     * A GatewayHttpException for a failed POST to /trollbox/send with the given status. A null
     * retryAfterMillis stands for a response without Retry-After, as in the 503 case below.
     */
    private fun httpError(code: Int, retryAfterMillis: Long?) =
        GatewayHttpException(code, "POST", "/trollbox/send", "", retryAfterMillis)

    /**
     * The steps share one repository, gateway and store, so each cooldown checked depends on the
     * steps before it.
     */
    @Test
    fun trollboxCooldownFollowsEverySendOutcome() = runBlocking {
        val store = AndroidTrollboxLocalStateStore(app)
        val gateway = TrollboxGateway { TrollboxSendResult(accepted = true, msgid = "m1") }
        val repository = TrollboxRepository(gateway, store)

        // An accepted post starts a 30 s cooldown: 1_000 + 30_000 = 31_000.
        assertEquals(SendOutcome.Accepted("m1", 31_000L), repository.send("hi", nowMs = 1_000L))
        // The gateway's own words for rate limiting, in any case, start a cooldown.
        gateway.answer = { TrollboxSendResult(accepted = false, error = "  Too Many requests ") }
        // Same 30 s rule: 10_000 + 30_000 = 40_000. The cast fails the test if any other outcome
        // comes back.
        assertEquals(40_000L, (repository.send("hi", nowMs = 10_000L) as SendOutcome.RateLimited).cooldownUntilMs)
        // Other refusals and server errors leave the stored cooldown alone.
        gateway.answer = { TrollboxSendResult(accepted = false, error = "empty message") }
        assertTrue(repository.send("hi", nowMs = 20_000L) is SendOutcome.Rejected)
        gateway.answer = { throw httpError(503, null) }
        assertTrue(repository.send("hi", nowMs = 20_000L) is SendOutcome.Rejected)
        // Still the 40_000 set at nowMs 10_000: neither Rejected outcome at 20_000 wrote to the
        // store.
        assertEquals(40_000L, store.cooldownUntilMs())
        // HTTP 429 honours Retry-After; a lost connection cools down, as the post may have landed.
        gateway.answer = { throw httpError(429, 5_000L) }
        // Retry-After replaces the 30 s default, even when the result is earlier than the stored
        // 40_000: 20_000 + 5_000 = 25_000.
        assertEquals(25_000L, (repository.send("hi", nowMs = 20_000L) as SendOutcome.RateLimited).cooldownUntilMs)
        gateway.answer = { throw IOException("reset") }
        // 30 s again from nowMs 50_000: 50_000 + 30_000 = 80_000. This is now the stored value the
        // view model reads below.
        assertEquals(80_000L, (repository.send("hi", nowMs = 50_000L) as SendOutcome.RateLimited).cooldownUntilMs)

        // A new screen starts from the stored cooldown and refuses to send until it has run out.
        val viewModel = TrollboxViewModel(repository)
        // A non-blank input, so in the canSend checks only the remaining time decides.
        val state = viewModel.uiState.value.copy(input = "hello")
        assertEquals(80_000L, state.cooldownUntilMs)
        // Remaining time is the stored end minus now: 80_000 - 50_000 = 30_000.
        assertEquals(30_000L, viewModel.rateLimitRemainingMs(state, nowMs = 50_000L))
        assertFalse(viewModel.canSend(state, remainingMs = 1L))
        assertTrue(viewModel.canSend(state, remainingMs = 0L))
        // Input of only whitespace cannot be sent, even with no cooldown left.
        assertFalse(viewModel.canSend(TrollboxUiState(input = " \n\t "), remainingMs = 0L))
    }

    @Test
    fun trollboxBodiesAreSanitisedAndNormalised() {
        // Control characters go, CR becomes a newline, tabs stay.
        assertEquals("a\n\nb\tc", sanitizeTrollboxComposerInput("a\r\n\u0000b\tc\u0007"))
        // The cap counts kept characters only.
        assertEquals(256, sanitizeTrollboxComposerInput("\u0001".repeat(10) + "x".repeat(300)).length)
        // Leading blank lines go, trailing spaces are trimmed per line, blank runs collapse to one.
        assertEquals("a\n\nb", normalizeOutgoingTrollboxBody("\n\n  \na  \n\n\n\nb \n\n"))
        // Only whitespace and a control character, so nothing is left after normalising.
        assertEquals("", normalizeOutgoingTrollboxBody(" \r\n\t\u0000"))
        // Timestamps in unix seconds become milliseconds; milliseconds and negatives are kept in range.
        assertEquals(1_700_000_000_000L, normalizedTrollboxTimestampMs(1_700_000_000L))
        // A value already in milliseconds comes back unchanged.
        assertEquals(1_700_000_000_123L, normalizedTrollboxTimestampMs(1_700_000_000_123L))
        // A negative timestamp is clamped to 0.
        assertEquals(0L, normalizedTrollboxTimestampMs(-5L))
    }

    @Test
    fun daemonFormValidatesAndNormalises() {
        // The valid form pads host and user with spaces and gives the host a scheme, port and
        // path. It writes the pin with a sha256: prefix as 32 upper-case, colon-separated bytes.
        // Both ports come from the form's defaults.
        val valid = ConnectionFormState(
            host = " https://Node.Example:8332/rpc ",
            rpcUser = " alice ",
            rpcPassword = "secret",
            tlsPinnedCertSha256 = "sha256:" + "AB:".repeat(31) + "AB",
        )
        assertNull(valid.validationErrorOrNull())
        // The !! fails the test with an exception if a form that passed validation still gives no
        // profile.
        val profile = valid.toProfileOrNull()!!
        // Scheme, port, path and spaces are dropped, and the host is lower-cased.
        assertEquals("node.example", profile.host)
        assertEquals("alice", profile.rpcUser)
        // Prefix and colons are removed and the letters lower-cased: 32 bytes become 64 hex
        // characters.
        assertEquals("ab".repeat(32), profile.tlsPinnedCertSha256)
        // A blank ZMQ port means none.
        assertNull(valid.copy(zmqPort = "").toProfileOrNull()!!.zmqPort)

        // Each form differs from valid in exactly one field. A blank RPC port is an error, while a
        // blank ZMQ port was accepted above as none.
        val errors = mapOf(
            valid.copy(rpcPort = "") to "RPC port must be a number.",
            valid.copy(zmqPort = "z") to "ZMQ port must be a number.",
            valid.copy(rpcPort = "70000") to "RPC port must be between 1 and 65535.",
            valid.copy(zmqPort = "0") to "ZMQ port must be between 1 and 65535.",
            valid.copy(rpcUser = " ") to "RPC user is required.",
            valid.copy(rpcPassword = "") to "RPC password is required.",
            valid.copy(tlsPinnedCertSha256 = "") to "TLS certificate SHA-256 pin is required for non-onion hosts.",
            valid.copy(tlsPinnedCertSha256 = "abc") to "TLS certificate pin must be a 64-character SHA-256 hex string.",
        )
        errors.forEach { (form, message) ->
            assertEquals(message, form.validationErrorOrNull())
            // Conversion refuses every form that validation rejects.
            assertNull(form.toProfileOrNull())
        }
        // An onion host may go without a pin.
        assertNull(valid.copy(host = "abcdef.onion.", tlsPinnedCertSha256 = "").validationErrorOrNull())
    }
}
