/*
 * Launches MainActivity with a DM outbox link through Robolectric, then delivers further links as
 * new intents to the running activity. An empty compose rule is used because the activity is built
 * by the test with its own launch intent. The second test calls parseAppDestination directly to
 * check which link shapes are accepted.
 */
package org.zenvovan.messenger.shell

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.zenvovan.messenger.MainActivity
import org.zenvovan.messenger.app
import org.zenvovan.messenger.chooseAccessMode
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.ui.navigation.parseAppDestination

@RunWith(StandInRunner::class)
class DeepLinkTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The explicit class sends the link straight to MainActivity.
     */
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, MainActivity::class.java)

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun dmOutboxLinkOpensAtLaunchAndFromANewIntentAndAnUnknownPathIsIgnored() {
        // use closes the activity controller when the block ends.
        Robolectric.buildActivity(MainActivity::class.java, link("omega://app/dm?tab=outbox")).use { activity ->
            activity.setup()
            compose.chooseAccessMode()
            // The empty-outbox text shows that the Outbox tab opened.
            waitForText("No sent messages.")

            // From DM's own Inbox, the link must still land on Outbox.
            compose.onNodeWithText("Inbox").performClick()
            waitForText("No messages yet.")
            // Delivered as a new intent to the running activity, not as a fresh launch.
            activity.newIntent(link("omega://app/dm?tab=outbox"))
            waitForText("No sent messages.")

            // An unknown path leaves the screen as it was: exactly one outbox text remains.
            activity.newIntent(link("omega://app/nowhere"))
            compose.waitForIdle()
            assertEquals(1, compose.onAllNodesWithText("No sent messages.").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun linksOfAnotherSchemeOrHostOrNestedPathAreRejected() {
        // Only scheme omega with host app and at most one path segment is accepted.
        assertNull(parseAppDestination(Uri.parse("https://app/dm")))
        assertNull(parseAppDestination(Uri.parse("omega://web/dm")))
        assertNull(parseAppDestination(Uri.parse("omega://app/dm/outbox")))
        // With no path, the link falls back to trollbox.
        assertEquals("trollbox", parseAppDestination(Uri.parse("omega://app")))
        // Scheme, host and path are matched regardless of case.
        assertEquals("settings", parseAppDestination(Uri.parse("OMEGA://App/Settings")))
        // An unknown tab still opens DM.
        assertEquals("dm", parseAppDestination(Uri.parse("omega://app/dm?tab=bogus")))
    }
}
