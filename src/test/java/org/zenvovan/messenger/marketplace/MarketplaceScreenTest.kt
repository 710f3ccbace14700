/*
 * Drives the real MainActivity through Compose on a phone-sized screen. The test picks an access
 * mode, opens the Market tab, switches category chips, searches, opens a listing, and copies its
 * seller address. The clipboard is then read back through the system ClipboardManager to check
 * what the copy button put there.
 */
package org.zenvovan.messenger.marketplace

import android.content.ClipboardManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.zenvovan.messenger.MainActivity
import org.zenvovan.messenger.app
import org.zenvovan.messenger.chooseAccessMode
import org.zenvovan.messenger.start.StandInRunner

// A phone-sized screen, as the start command uses: the default one leaves the list body no height.
@Config(qualifiers = "w400dp-h800dp")
@RunWith(StandInRunner::class)
class MarketplaceScreenTest {

    /**
     * The rule launches MainActivity before each test.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun marketTabFiltersListingsAndCopiesTheSellerAddress() {
        // Gets past the first-start access-mode choice, which otherwise covers the tabs.
        compose.chooseAccessMode()
        compose.onNodeWithText("MarkeT").performClick()
        // Listings load asynchronously, so the test waits up to 10 s for a known Goods title.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Refurbished mechanical keyboard").fetchSemanticsNodes().isNotEmpty()
        }

        // Switching category replaces the list: the Services item shows and the Goods keyboard
        // disappears.
        compose.onNodeWithText("Services").performClick()
        compose.onNodeWithText("Cold-storage setup consultation").assertIsDisplayed()
        compose.onNodeWithText("Refurbished mechanical keyboard").assertDoesNotExist()

        compose.onNodeWithText("Properties").performClick()
        // The field must both accept text and show that text, so a plain label with the same words
        // is not matched.
        val search = compose.onNode(hasSetTextAction() and hasText("Search listings"))
        // An upper-case query still matches, since the filter ignores case.
        search.performTextInput("LONDON")
        compose.onNodeWithText("Studio flat — short let").assertIsDisplayed()
        search.performTextReplacement("no such listing")
        // An empty result shows the category's no-match message instead of the list.
        compose.onNodeWithText("No property matches").assertIsDisplayed()
        compose.onNodeWithText("Studio flat — short let").assertDoesNotExist()
        // Clearing the query restores the full Properties list, so the listing can be clicked.
        search.performTextClearance()

        compose.onNodeWithText("Studio flat — short let").performClick()
        compose.onNodeWithText("Property description").assertIsDisplayed()
        compose.onNodeWithText("Copy SMSG address").performClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip
        // The exact address copied for that listing.
        assertEquals("omeg1qsampleproperty", clip?.getItemAt(0)?.text?.toString())
    }
}
