/*
 * Each test starts a DaemonStub on ports of its own, builds a connection profile from its host,
 * ports, credentials and certificate pin, then disconnects the app's connection manager and stops
 * the stub. The first test probes TestDaemonConnectionUseCase with the correct profile and with
 * profiles broken one field at a time. The second saves the profile and OwnDaemon mode, reruns
 * app.onCreate, waits for Connected, and mines blocks until one arrives through the ZMQ event
 * stream.
 */
package org.zenvovan.messenger.network

import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.app
import org.zenvovan.messenger.core.network.ConnectionState
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.domain.usecase.TestDaemonConnectionUseCase
import org.zenvovan.messenger.rpc.DaemonConnectionProfile
import org.zenvovan.messenger.rpc.ZmqEvent
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.stubs.DaemonStub

/** Settings' own daemon (job 12): Test Connection, then save and connect, against the daemon stand-in. */
@RunWith(StandInRunner::class)
class DaemonConnectionTest {
    /**
     * Set in startDaemon before each test.
     */
    private lateinit var daemon: DaemonStub
    private lateinit var profile: DaemonConnectionProfile

    @Before
    fun startDaemon() {
        // Port 0 asks for free ports, and the stub's rpcPort and zmqPort report the ones actually
        // bound, which the profile below copies.
        daemon = DaemonStub(requestedRpcPort = 0, requestedZmqPort = 0).start()
        profile = DaemonConnectionProfile(
            host = daemon.host,
            rpcPort = daemon.rpcPort,
            zmqPort = daemon.zmqPort,
            rpcUser = daemon.user,
            rpcPassword = daemon.password,
            tlsPinnedCertSha256 = daemon.pinSha256,
        )
    }

    @After
    fun stopDaemon() {
        // The manager is disconnected before the stub stops, so it is closed while its peer still
        // runs.
        runBlocking { app.daemonConnectionManager.disconnect() }
        daemon.stop()
    }

    @Test
    fun testConnectionAcceptsOnlyThePinnedDaemonWithItsCredentials() = runBlocking<Unit> {
        val testConnection = TestDaemonConnectionUseCase(app.connectionRepository)

        assertTrue(testConnection(profile) is ConnectionState.Connected)

        // 64 hex characters, the length of a SHA-256 pin, that do not match the stub's
        // certificate; the failure reason starts with "TLS".
        val wrongPin = testConnection(profile.copy(tlsPinnedCertSha256 = "ab".repeat(32)))
        assertTrue("wrong pin: $wrongPin", (wrongPin as ConnectionState.Failed).reason.startsWith("TLS"))

        // A wrong password reaches the daemon and is refused with HTTP 401, which appears in the
        // reason.
        val wrongPassword = testConnection(profile.copy(rpcPassword = daemon.password + "x"))
        assertTrue("wrong password: $wrongPassword", (wrongPassword as ConnectionState.Failed).reason.contains("401"))

        // ServerSocket(0) takes a free port and use closes it again, so nothing is expected to
        // listen there when it is probed.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(ConnectionState.Failed("Daemon is unreachable."), testConnection(profile.copy(rpcPort = closedPort)))
    }

    @Test
    fun savedProfileConnectsAtStartAndMinedBlocksReachTheEvents() = runBlocking<Unit> {
        // Both the profile and the mode must be saved before onCreate reads them.
        app.connectionRepository.saveProfile(profile)
        app.connectionRepository.saveAccessMode(AppAccessMode.OwnDaemon)
        // The next start connects the saved daemon in OwnDaemon mode.
        app.onCreate()
        val manager = app.daemonConnectionManager
        // Waits up to 10 s for the first Connected state.
        withTimeout(10_000) { manager.connectionState.first { it is ConnectionState.Connected } }

        // An unlimited channel never suspends the collector's send.
        val blocks = Channel<ZmqEvent.HashBlock>(Channel.UNLIMITED)
        // The collector never ends by itself. Without the cancel in finally, runBlocking would not
        // return.
        val collector = launch(Dispatchers.IO) { manager.zmqEvents.filterIsInstance<ZmqEvent.HashBlock>().collect(blocks::send) }
        try {
            val mined = mutableListOf<String>()
            // A ZMQ subscription takes effect a moment after connecting; blocks mined before it are not delivered.
            // JeroMQ 0.6.0 now and then leaves a fresh connect idle until its 30 s handshake interval
            // reconnects it (a race in its poller), so the wait outlasts that interval.
            val received = withTimeout(45_000) {
                var block: ZmqEvent.HashBlock? = null
                // Mines one block per 250 ms wait until one is delivered. Every mined hash is
                // kept, because the block that arrives may be any of them.
                while (block == null) {
                    mined += daemon.mineBlock()
                    block = withTimeoutOrNull(250) { blocks.receive() }
                }
                block
            }
            assertTrue("received ${received.hash}, mined $mined", received.hash in mined)
        } finally {
            collector.cancel()
        }
    }
}
