package org.zenvovan.messenger

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.zenvovan.messenger.data.model.AppAccessMode

/** The application that Robolectric booted through the manifest for this test. */
val app: OmegaApplication get() = ApplicationProvider.getApplicationContext()

/** Answers the first-start access-mode choice on screen, as a user would. */
fun ComposeTestRule.chooseAccessMode(mode: AppAccessMode = AppAccessMode.SharedNode) {
    waitUntil(10_000) { onAllNodesWithText(mode.title).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(mode.title).performClick()
    waitForIdle()
}

