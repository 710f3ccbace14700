/*
 * Drives MainActivity through Compose from a first start. The first test checks that the
 * access-mode choice hides the tabs until a mode is chosen and that the choice is persisted. The
 * second test visits each bottom-bar tab, waiting for a text only that screen shows, then opens
 * Settings and goes back to the last tab.
 */
package org.zenvovan.messenger.shell

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.MainActivity
import org.zenvovan.messenger.app
import org.zenvovan.messenger.chooseAccessMode
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.start.StandInRunner

@RunWith(StandInRunner::class)
class ShellTabsTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits up to 10 s for at least one node showing the text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstStartShowsTheChoiceThenSavesItAndShowsTheTabs() {
        // On first start only the access-mode choice shows; no bottom-bar tab exists yet.
        waitForText(AppAccessMode.OwnDaemon.title)
        assertTrue(compose.onAllNodesWithText("TrollBX").fetchSemanticsNodes().isEmpty())

        compose.chooseAccessMode(AppAccessMode.OwnDaemon)

        waitForText("TrollBX")
        // The mode's summary disappears once the choice screen closes, and the connection
        // repository holds the chosen mode.
        assertTrue(compose.onAllNodesWithText(AppAccessMode.OwnDaemon.summary).fetchSemanticsNodes().isEmpty())
        assertEquals(AppAccessMode.OwnDaemon, runBlocking { app.connectionRepository.getAccessMode() })
    }

    @Test
    fun opensOnTrollboxAndEachTabAndSettingsOpen() {
        // chooseAccessMode is called without an argument.
        compose.chooseAccessMode()
        waitForText("PUBLIC · EPHEMERAL · 24H TTL")

        // Each bottom-bar label and a text that only its screen shows.
        listOf(
            "DM" to "Inbox",
            "HuB" to "Joined rooms, sorted by latest activity.",
            "BrowsE" to "Search rooms or txid",
            "MarkeT" to "Search listings",
            "WalleT" to "CONFIRMED BALANCE",
            "TrollBX" to "PUBLIC · EPHEMERAL · 24H TTL",
        ).forEach { (label, shown) ->
            compose.onNodeWithText(label).performClick()
            // Clicking a label alone proves little, so the test waits for that screen's own text.
            waitForText(shown)
        }

        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("Access Mode")

        compose.onNodeWithContentDescription("Back").performClick()
        // The test waits for Settings to close first, since the TrollBX text was already on screen
        // under it.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Access Mode").fetchSemanticsNodes().isEmpty() }
        waitForText("PUBLIC · EPHEMERAL · 24H TTL")
    }
}
