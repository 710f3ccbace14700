/*
 * Builds OkHttpGatewayClient by hand from the module's providers, the device keypair and the
 * encrypted token store. The first test checks that the first call obtains a token bound to the
 * device's public key, and that signed GET and POST calls then work with that token unchanged. The
 * second revokes the token and checks one renewal, then uses a client whose signer clock is an
 * hour behind to check that the 401 is thrown after renewing, not retried without end. The keypair
 * and token store are shared by every client a test builds.
 */
package org.zenvovan.messenger.network

import dagger.Lazy
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.network.GatewayHttpException
import org.zenvovan.messenger.core.network.NetworkModule
import org.zenvovan.messenger.core.network.OkHttpGatewayClient
import org.zenvovan.messenger.core.network.SharedNodeConfigHolder
import org.zenvovan.messenger.core.network.TrollboxSendRequest
import org.zenvovan.messenger.core.network.auth.AndroidGatewayDeviceKeypair
import org.zenvovan.messenger.core.network.auth.DefaultGatewayAuthenticator
import org.zenvovan.messenger.core.network.auth.DefaultGatewayRequestSigner
import org.zenvovan.messenger.core.network.auth.EncryptedGatewayAuthTokenStore
import org.zenvovan.messenger.core.network.auth.GatewayAuthModule
import org.zenvovan.messenger.core.network.auth.toHex
import org.zenvovan.messenger.start.StandInRunner

/**
 * Gateway device auth (job 9) against the gateway stand-in at the bundled shared-node setting.
 * The client is put together as Dagger's factories do (the component's own instances are private).
 */
@RunWith(StandInRunner::class)
class GatewayAuthTest {
    private val json = NetworkModule.provideJson()
    private val keypair = AndroidGatewayDeviceKeypair(app)
    private val tokens = EncryptedGatewayAuthTokenStore(app)

    /**
     * Only the signer gets the given clock; the authenticator always uses the real clock, so a
     * skewed client still renews tokens but signs every request off by the skew.
     */
    private fun gatewayClient(clock: () -> Long = GatewayAuthModule.provideGatewayAuthClock()): OkHttpGatewayClient {
        // The client and the authenticator need each other. The Lazy reads this variable only on
        // first use, after it is assigned below.
        lateinit var authenticator: DefaultGatewayAuthenticator
        val signer = DefaultGatewayRequestSigner(keypair, clock, GatewayAuthModule.provideGatewayAuthNonceFactory())
        val client = OkHttpGatewayClient(NetworkModule.provideOkHttpClient(), SharedNodeConfigHolder(), json, Lazy { authenticator }, signer)
        authenticator = DefaultGatewayAuthenticator(client, keypair, tokens, json, GatewayAuthModule.provideGatewayAuthClock())
        return client
    }

    @Test
    fun firstCallAuthenticatesThenSignsGetAndPost() = runBlocking<Unit> {
        val client = gatewayClient()
        // The "open" flag returns the runner's rooms, in order.
        val rooms = client.rooms(cursor = null, flags = "open").rooms.map { it.name }
        assertEquals(StandInRunner.ROOMS.map { it.name }, rooms)

        val token = tokens.load()!!
        // The stored token is bound to the hex form of the device's public key.
        assertTrue(token.isBoundTo(keypair.publicKey()!!.toHex()))

        val text = "signed post ${System.nanoTime()}"
        assertTrue(client.trollboxSend(TrollboxSendRequest(text)).accepted)
        assertTrue(client.trollbox(cursor = null, limit = 50).messages.any { it.message == text })
        // Signed GET and POST calls reuse the token; none of them re-authenticates.
        assertEquals(token, tokens.load())
    }

    @Test
    fun refusedTokenIsRenewedOnceAndNotForever() = runBlocking<Unit> {
        val client = gatewayClient()
        // Ensures a token is stored before it is revoked.
        client.rooms(cursor = null, flags = null)
        val revoked = tokens.load()!!.token
        // Revocation goes through a raw POST; the reply body contains "true".
        assertTrue(client.post("/auth/revoke", """{"token":"$revoked"}""").contains("true"))

        // The gateway now refuses the stored token: one renewal, then the call succeeds.
        assertEquals(StandInRunner.ROOMS.size, client.rooms(cursor = null, flags = null).rooms.size)
        val renewed = tokens.load()!!.token
        assertNotEquals(revoked, renewed)

        // Requests signed an hour off are refused whatever the token: renewed once, then the 401 stands.
        val skewed = gatewayClient(clock = { GatewayAuthModule.provideGatewayAuthClock()() - 3600 })
        try {
            // The 30 s timeout turns an endless renewal loop into a test failure instead of a
            // hang.
            withTimeout(30_000) { skewed.rooms(cursor = null, flags = null) }
            fail("a request signed outside the gateway's clock window was accepted")
        } catch (e: GatewayHttpException) {
            assertEquals(401, e.code)
        }
        // The token changed again, so the skewed client did renew before the 401 was thrown.
        assertNotEquals(renewed, tokens.load()!!.token)
    }
}
