/*
 * Hosts the Compose UI inside OmegaTheme and passes it the intent that most recently reached this
 * activity. The intent is kept in Compose state, so an intent delivered to the already running
 * activity recomposes OmegaApp with it.
 */
package org.zenvovan.messenger

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.zenvovan.messenger.core.theme.ThemeManager
import org.zenvovan.messenger.ui.OmegaApp
import org.zenvovan.messenger.ui.theme.OmegaTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var themeManager: ThemeManager

    /**
     * Compose state, so the write in onNewIntent triggers recomposition of OmegaApp with the new
     * intent.
     */
    private var latestIntent by mutableStateOf<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        latestIntent = intent

        setContent {
            OmegaTheme(themeManager = themeManager) {
                OmegaApp(launchIntent = latestIntent)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps the activity's own intent in step with the value handed to the UI.
        setIntent(intent)
        latestIntent = intent
    }
}
