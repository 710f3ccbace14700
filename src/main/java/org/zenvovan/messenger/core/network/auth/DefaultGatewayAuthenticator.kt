/*
 * Obtains and keeps a gateway session token for this device by a challenge–response handshake
 * signed with the device keypair, persisting the result in the token store. Operations that change
 * the store or run a handshake hold one mutex, while the token read and the session flow do not. A
 * handshake ensures a keypair, fetches and checks a challenge, signs it, submits verification,
 * checks the token's lifetime, saves it, and then tries to revoke the token it replaced. HTTP and
 * serialization failures surface as GatewayAuthException with a reason.
 */
package org.zenvovan.messenger.core.network.auth

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.core.network.OmegaHttpClient

/**
 * The clock is compared with expiresAt values and the skew, future-window and lifetime constants,
 * so all of these must share its unit.
 */
@Singleton
class DefaultGatewayAuthenticator @Inject constructor(
    private val http: OmegaHttpClient,
    private val keypair: GatewayDeviceKeypair,
    private val tokens: GatewayAuthTokenStore,
    private val json: Json,
    internal val clock: () -> Long = ::epochSeconds,
) : GatewayAuthenticator {

    /**
     * Mutex is not reentrant, so the private helpers called under it never lock, and a locked
     * method must not call another locked public method.
     */
    private val mutex = Mutex()

    // Only exposes stored tokens that are still valid and bound to this device's key.
    override val session: Flow<GatewaySessionToken?> = tokens.current.map { token ->
        token?.takeIf { it.isValid(clock()) && isBoundToCurrentDevice(it) }
    }

    /**
     * Takes no lock and never handshakes, but may clear the store when the stored token is invalid
     * or bound to another key.
     */
    override suspend fun currentToken(): GatewaySessionToken? =
        loadUsableToken(clock())

    override suspend fun authenticate(onboardingProof: String?): GatewaySessionToken =
        mutex.withLock {
            // The handshake runs inside the lock, so concurrent callers queue and then reuse the
            // token the first one saved instead of each handshaking.
            loadReusableToken(clock()) ?: performHandshake(onboardingProof)
        }

    override suspend fun refreshIfNeeded(now: Long): GatewaySessionToken =
        mutex.withLock {
            // Passes no onboarding proof, so a challenge that asks for onboarding fails here with
            // OnboardingRequired.
            loadReusableToken(now) ?: performHandshake(onboardingProof = null)
        }

    override suspend fun invalidate(expectedToken: String?) {
        mutex.withLock {
            val cached = tokens.load() ?: return@withLock
            // A null expectedToken clears unconditionally. Otherwise only a matching token is
            // cleared, so invalidating an old token leaves a newer one saved meanwhile untouched.
            if (expectedToken == null || cached.token == expectedToken) {
                tokens.clear()
            }
        }
    }

    override suspend fun rotateDeviceIdentity(): GatewaySessionToken =
        mutex.withLock {
            // Loaded raw, not through loadUsableToken, so even an expired or unbound token is
            // revoked remotely.
            val previous = tokens.load()
            var revokeError: Throwable? = null
            if (previous != null) {
                try {
                    // revokeRemote already swallows encode and IOException failures, so only other
                    // errors reach revokeError.
                    revokeRemote(previous.token)
                } catch (t: Throwable) {
                    revokeError = t
                }
            }
            // Local state is cleared and the key rotated even when the remote revoke failed. The
            // revoke error is rethrown afterwards, so the caller sees it with no new session, and
            // the next authenticate handshakes with the new key. A failed rotation is thrown, so
            // no session is made with the old key.
            runCatching { tokens.clear() }
            // Not wrapped, so a rotation failure propagates before any handshake.
            keypair.rotate()
            revokeError?.let { throw it }
            performHandshake(onboardingProof = null)
        }

    override suspend fun revoke() {
        mutex.withLock {
            val cached = tokens.load() ?: return@withLock
            try {
                revokeRemote(cached.token)
            } finally {
                // The store is cleared whether or not the remote revoke succeeds, and any revoke
                // error still propagates after the clear.
                tokens.clear()
            }
        }
    }

    private suspend fun performHandshake(onboardingProof: String?): GatewaySessionToken {
        val pubKey = keypair.ensureKeypair()
        val pubKeyHex = pubKey.toHex()
        // Captured before the handshake and only if bound to the current key; loading it may clear
        // an invalid token from the store.
        val previousToken = loadUsableToken(clock())
            ?.takeIf { it.isBoundTo(pubKeyHex) }

        val challenge = requestChallenge(pubKeyHex)
        validateChallenge(challenge)

        // A challenge carrying onboarding data needs a proof; without one the flow stops before
        // anything is signed.
        if (challenge.onboarding != null && onboardingProof == null) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.OnboardingRequired,
                "auth: onboarding challenge required (${challenge.onboarding.kind})",
            )
        }

        // The signature covers the nonce, the public key hex and the challenge expiry together.
        val signature = keypair.signChallenge(challenge.nonce, pubKeyHex, challenge.expiresAt)
        val request = VerifyRequest(
            devicePubkey = pubKeyHex,
            nonce = challenge.nonce,
            signature = signature.toHex(),
            onboardingProof = onboardingProof,
        )
        val response = submitVerify(request)
        validateVerify(response)

        val token = try {
            // The constructor's own argument checks throw IllegalArgumentException, mapped here to
            // Malformed; a blank tokenType becomes "Bearer".
            GatewaySessionToken(
                token = response.token,
                expiresAt = response.expiresAt,
                tokenType = response.tokenType.ifBlank { "Bearer" },
                issuedAt = clock(),
                devicePubkey = pubKeyHex,
            )
        } catch (t: IllegalArgumentException) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: malformed token response",
                t,
            )
        }
        // Saved before the old token is revoked, so a failed revoke cannot lose the new session.
        tokens.save(token)

        if (previousToken != null && previousToken.token != token.token) {
            // Any failure is swallowed; the new token is already saved and returned regardless.
            runCatching { revokeRemote(previousToken.token) }
        }
        return token
    }

    private fun validateChallenge(challenge: ChallengeResponse) {
        val nonce = challenge.nonce
        // Accepts letters, digits and - _ = + / within the length bounds, which covers both base64
        // alphabets; isLetterOrDigit also admits non-ASCII letters.
        val nonceLooksSane = nonce.isNotBlank() &&
            nonce.length in CHALLENGE_NONCE_MIN_LENGTH..CHALLENGE_NONCE_MAX_LENGTH &&
            nonce.all { it.isLetterOrDigit() || it == '-' || it == '_' || it == '=' || it == '+' || it == '/' }
        if (!nonceLooksSane) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: bad challenge nonce",
            )
        }
        val now = clock()
        // Stale only when expiresAt is at or before now minus the skew S, so an expiry up to S in
        // the past is still accepted.
        if (challenge.expiresAt <= now - CLOCK_SKEW_SECONDS) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: stale challenge",
            )
        }
        // The far bound has no skew allowance: expiresAt may be at most
        // CHALLENGE_MAX_FUTURE_SECONDS past now.
        if (challenge.expiresAt > now + CHALLENGE_MAX_FUTURE_SECONDS) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: challenge window too wide",
            )
        }
    }

    private fun validateVerify(response: VerifyResponse) {
        if (response.token.isBlank()) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: empty token",
            )
        }
        val now = clock()
        // Same skew rule as the challenge: an expiry within CLOCK_SKEW_SECONDS in the past still
        // passes.
        if (response.expiresAt <= now - CLOCK_SKEW_SECONDS) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: token already expired",
            )
        }
        // Bounds the accepted lifetime measured from the local clock, not from any server issue
        // time.
        if (response.expiresAt > now + TOKEN_MAX_LIFETIME_SECONDS) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: token lifetime exceeds policy",
            )
        }
    }

    private suspend fun requestChallenge(pubKeyHex: String): ChallengeResponse {
        val body = try {
            json.encodeToString(ChallengeRequest.serializer(), ChallengeRequest(pubKeyHex))
        } catch (t: SerializationException) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: encode challenge",
                t,
            )
        }
        // A 4xx status means the gateway refused the key, reported as ChallengeRejected; every
        // other status is Transport.
        val reply = postOrTranslate(GATEWAY_AUTH_CHALLENGE_PATH, body) { code ->
            if (code in 400..499) GatewayAuthException.Reason.ChallengeRejected
            else GatewayAuthException.Reason.Transport
        }
        return try {
            json.decodeFromString(ChallengeResponse.serializer(), reply)
        } catch (t: SerializationException) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: decode challenge",
                t,
            )
        }
    }

    private suspend fun submitVerify(request: VerifyRequest): VerifyResponse {
        val body = try {
            json.encodeToString(VerifyRequest.serializer(), request)
        } catch (t: SerializationException) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: encode verify",
                t,
            )
        }
        // A 4xx here is reported as SignatureRejected, any other status as Transport.
        val reply = postOrTranslate(GATEWAY_AUTH_VERIFY_PATH, body) { code ->
            if (code in 400..499) GatewayAuthException.Reason.SignatureRejected
            else GatewayAuthException.Reason.Transport
        }
        return try {
            json.decodeFromString(VerifyResponse.serializer(), reply)
        } catch (t: SerializationException) {
            throw GatewayAuthException(
                GatewayAuthException.Reason.Malformed,
                "auth: decode verify",
                t,
            )
        }
    }

    /**
     * Encode failures return silently and IOExceptions are ignored; any other exception from the
     * post reaches the caller.
     */
    private suspend fun revokeRemote(token: String) {
        val body = try {
            json.encodeToString(RevokeRequest.serializer(), RevokeRequest(token))
        } catch (_: SerializationException) {
            return
        }
        try {
            http.post(GATEWAY_AUTH_REVOKE_PATH, body)
        } catch (_: IOException) {
            // Best-effort; transport failures are ignored.
        }
    }

    /**
     * GatewayHttpException is caught first, so status errors are classified by code, and the
     * remaining I/O errors become Transport.
     */
    private suspend fun postOrTranslate(
        path: String,
        body: String,
        classify: (Int) -> GatewayAuthException.Reason,
    ): String =
        try {
            http.post(path, body)
        } catch (e: GatewayHttpException) {
            throw GatewayAuthException(classify(e.code), "auth: ${e.message}", e)
        } catch (e: IOException) {
            throw GatewayAuthException(GatewayAuthException.Reason.Transport, "auth: ${e.message}", e)
        }

    /**
     * A token due for refresh yields null but stays in the store until a handshake overwrites it.
     */
    private suspend fun loadReusableToken(now: Long): GatewaySessionToken? =
        loadUsableToken(now)?.takeUnless { it.shouldRefresh(now) }

    private suspend fun loadUsableToken(now: Long): GatewaySessionToken? {
        val token = tokens.load() ?: return null
        // Invalid or unbound tokens are cleared as a side effect, so later reads do not recheck
        // them.
        if (!token.isValid(now) || !isBoundToCurrentDevice(token)) {
            tokens.clear()
            return null
        }
        return token
    }

    internal fun isBoundToCurrentDevice(token: GatewaySessionToken): Boolean {
        // With no public key, no token counts as bound, so any stored token is treated as
        // unusable.
        val currentPubKeyHex = keypair.publicKey()?.toHex() ?: return false
        return token.isBoundTo(currentPubKeyHex)
    }
}
