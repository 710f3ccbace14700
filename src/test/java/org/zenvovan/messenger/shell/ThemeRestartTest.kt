/*
 * Checks that a theme chosen on the settings screen outlives the app. It picks the Matrix radio
 * and waits until it reads as selected. It then composes OmegaTheme with a newly constructed theme
 * manager and compares the background colour it provides with MatrixBg, which passes only if the
 * choice was stored where that manager reads it.
 */
package org.zenvovan.messenger.shell

import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.MainActivity
import org.zenvovan.messenger.app
import org.zenvovan.messenger.chooseAccessMode
import org.zenvovan.messenger.core.theme.AssetThemeRepository
import org.zenvovan.messenger.core.theme.OmegaThemeManager
import org.zenvovan.messenger.core.theme.ThemeEngine
import org.zenvovan.messenger.core.theme.ThemeId
import org.zenvovan.messenger.core.theme.ThemeSignatureVerifier
import org.zenvovan.messenger.core.theme.ThemeValidator
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.ui.theme.MatrixBg
import org.zenvovan.messenger.ui.theme.OmegaTheme

@RunWith(StandInRunner::class)
class ThemeRestartTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aThemeAppliedInSettingsIsShownAfterARestart() {
        compose.chooseAccessMode()
        compose.onNodeWithContentDescription("Settings").performClick()
        // The theme radios are the last ones on the screen, in ThemeId order.
        val radios = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)
        // Strictly more radios than ThemeId entries must be present, so the index worked out on
        // the next line is never negative. waitUntil fails the test after 10 s.
        compose.waitUntil(10_000) { compose.onAllNodes(radios).fetchSemanticsNodes().size > ThemeId.entries.size }
        // Counting back from the end: with, say, 7 radios, 4 themes and Matrix at ordinal 2, the
        // index is 7 - 4 + 2 = 5.
        val matrix = compose.onAllNodes(radios).let { it[it.fetchSemanticsNodes().size - ThemeId.entries.size + ThemeId.Matrix.ordinal] }
        matrix.performScrollTo().performClick()
        // Waiting for Selected makes sure the click was handled before the fresh manager is built.
        compose.waitUntil(10_000) { matrix.fetchSemanticsNode().config.getOrNull(SemanticsProperties.Selected) == true }

        // The next start builds its theme manager anew, from the saved id alone.
        val restarted = OmegaThemeManager(
            AssetThemeRepository(app, ThemeSignatureVerifier()),
            ThemeEngine(ThemeValidator()),
            app,
        )
        // Stays Color.Unspecified if the composition below never runs, and the assertion then
        // fails.
        var background = Color.Unspecified
        compose.activity.setContent {
            OmegaTheme(themeManager = restarted) { background = MaterialTheme.colorScheme.background }
        }
        // Runs the pending composition so background has been assigned before it is compared.
        compose.waitForIdle()
        assertEquals(MatrixBg, background)
    }
}
