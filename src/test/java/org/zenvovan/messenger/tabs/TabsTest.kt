package org.zenvovan.messenger.tabs

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkManager
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.zenvovan.messenger.MainActivity
import org.zenvovan.messenger.app
import org.zenvovan.messenger.chooseAccessMode
import org.zenvovan.messenger.core.crypto.OmegaAddressCodec
import org.zenvovan.messenger.core.crypto.Secp256k1
import org.zenvovan.messenger.core.crypto.SmsgCryptoPrimitives
import org.zenvovan.messenger.core.db.entity.OutboxEntity
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.feature.messaging.engine.OutboxWorker
import org.zenvovan.messenger.feature.messaging.engine.SendDirectMessageRequest
import org.zenvovan.messenger.start.StandInRunner

@RunWith(StandInRunner::class)
class TabsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val field = hasSetTextAction()

    private fun waitForText(text: String, matcher: SemanticsMatcher = hasText(text), timeoutMillis: Long = 15_000) =
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun trollboxRefusesBadBodiesPostsAndCoolsDown() {
        compose.chooseAccessMode()
        compose.onNodeWithText("TrollBX").performClick()
        // The first fetch ends before sending: a refresh still in flight would swallow the one after
        // the send, and the 15 s poll never comes on the host's paused clock.
        val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        compose.waitUntil(15_000) { compose.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }
        val send = compose.onNodeWithText("→")

        // A blank body leaves Send disabled; an over-long one is cut to the limit with the screen's notice.
        compose.onNode(field).performTextReplacement("   ")
        send.assertIsNotEnabled()
        compose.onNode(field).performTextReplacement("x".repeat(300))
        compose.onNodeWithText("Message truncated to 256 characters.").assertExists()
        compose.onNodeWithText("256/256").assertExists()

        // Sent, it reaches the gateway and comes back in the list with the fetch that follows.
        val first = "troll-" + UUID.randomUUID()
        compose.onNode(field).performTextReplacement(first)
        send.assertIsEnabled().performClick()
        waitForText(first, hasText(first) and !field)

        // Within the cooldown the only refusal is a disabled Send (button and keyboard alike):
        // the text stays in the composer and is never posted.
        val second = "troll-" + UUID.randomUUID()
        compose.onNode(field).performTextReplacement(second)
        send.assertIsNotEnabled().performClick()
        compose.onNode(field).performImeAction()
        compose.waitForIdle()
        compose.onNode(field and hasText(second)).assertExists()
        assertTrue(compose.onAllNodes(hasText(second) and !field).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun browseListsSearchesJoinsAndHubShowsTheRoom() {
        compose.chooseAccessMode()
        compose.onNodeWithText("BrowsE").performClick()
        waitForText("#Lobby")
        StandInRunner.ROOMS.forEach { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("#" + it.name)) }

        compose.onNode(field).performTextReplacement("dev")
        compose.waitForIdle()
        compose.onNodeWithText("#Lobby").assertDoesNotExist()
        compose.onNodeWithText("JOIN").performClick()
        waitForText("LEAVE")

        // The joined room's topic reaches the engine's sync set, and the room shows on HuB.
        val room = StandInRunner.ROOMS.first { it.name == "Omega dev" }
        compose.waitUntil(10_000) { room.topic in app.messagingEngine.topics().backgroundSnapshot() }
        compose.onNodeWithText("HuB").performClick()
        waitForText("#Omega dev")
        compose.onNodeWithText("#Lobby").assertDoesNotExist()
    }

    @Test
    fun dmComposeQueuesIntoOutboxAndRetrySendsAgain() {
        compose.chooseAccessMode()
        compose.onNodeWithText("DM").performClick()
        compose.onNodeWithText("Compose").performClick()
        compose.waitForIdle()

        val recipient = Secp256k1.generateKeyPair(SecureRandom()).publicKeyCompressed
        val address = OmegaAddressCodec.encode(0, SmsgCryptoPrimitives.hash160(recipient))

        compose.onNodeWithText("Recipient address").performTextReplacement("not-an-address")
        compose.onNodeWithText("Write a message…").performTextReplacement("hello")
        compose.onNodeWithText("Send").performScrollTo().performClick()
        waitForText("Recipient address is invalid.")

        // The engine learns the recipient's key with a message queued under an identity this device
        // does not hold; the outbox worker fails that one for good.
        val foreign = "seed-" + UUID.randomUUID()
        runBlocking {
            app.messagingEngine.sendDirectMessage(
                SendDirectMessageRequest(address, foreign, senderAddress = address, recipientPubKey = recipient),
            )
        }

        val body = "dm-" + UUID.randomUUID()
        compose.onNode(field and hasText("not-an-address")).performTextReplacement(address)
        compose.onNode(field and hasText("hello")).performTextReplacement(body)
        compose.onNodeWithText("Send").performScrollTo().performClick()
        waitForText(body)
        compose.waitUntil(15_000) { networkUp(); outbox(body)?.status == OutboxEntity.STATUS_SENT }
        compose.waitUntil(15_000) { networkUp(); outbox(foreign)?.status == OutboxEntity.STATUS_FAILED }
        // Nothing else is queued for the outbox worker now, so only Retry can start it again.
        compose.waitUntil(15_000) {
            networkUp()
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(OutboxWorker.UNIQUE_NAME).get().all { it.state.isFinished }
        }

        // Retry hands the failed row to the outbox worker again, which makes one more attempt.
        val attempts = outbox(foreign)!!.retryCount
        compose.onNodeWithText("Retry").performClick()
        compose.waitUntil(15_000) {
            networkUp()
            outbox(foreign)!!.let { it.retryCount == attempts + 1 && it.status == OutboxEntity.STATUS_FAILED }
        }
    }

    @Test
    fun settingsShowsAndValidatesTheDaemonForm() {
        compose.chooseAccessMode(AppAccessMode.OwnDaemon)
        compose.onNodeWithText("WalleT").performClick()
        compose.onNodeWithText("0.00 OMEGA").assertExists()

        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("Daemon Connection")
        compose.onNodeWithText("Test Connection").performScrollTo().performClick()
        waitForText("Failed: Host is required.")

        compose.onNodeWithText("Host / IP address").performTextReplacement("127.0.0.1")
        compose.onNode(field and hasText("7778")).performTextReplacement("rpc")
        compose.onNodeWithText("Test Connection").performScrollTo().performClick()
        waitForText("Failed: RPC port must be a number.")
    }

    /**
     * Robolectric keeps the network callbacks that WorkManager registers for a CONNECTED constraint
     * but never calls them, as a device would: tell them the network is up.
     */
    private fun networkUp() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork ?: return
        val capabilities = ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun outbox(body: String): OutboxEntity? =
        runBlocking { app.messagingEngine.observeOutbox().first() }.firstOrNull { it.body == body }
}
