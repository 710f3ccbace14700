package org.zenvovan.messenger.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.zenvovan.messenger.MainActivity
import org.zenvovan.messenger.data.model.AppAccessMode

/**
 * The start: boots OmegaApplication through the manifest, launches MainActivity (with the deep
 * link of -Dlink, if given), lets it settle, writes a PNG of the window and prints the text on
 * screen. At a first start it answers the access-mode choice with -Daccess (default: the shared
 * node), as a user would.
 */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(app, MainActivity::class.java)
        System.getProperty("link")?.takeIf(String::isNotBlank)?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            settle()
            val choice = AppAccessMode.entries.firstOrNull { it.name == System.getProperty("access") } ?: AppAccessMode.SharedNode
            if (compose.onAllNodesWithText(choice.title).fetchSemanticsNodes().isNotEmpty()) {
                compose.onAllNodesWithText(choice.title)[0].performClick()
                settle()
            }
            val png = File(System.getProperty("png", "target/omega-screen.png")).absoluteFile
            scenario.onActivity { activity ->
                val window = activity.window.decorView
                val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
                window.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen written to $png")
            println("Text on screen:")
            printText(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        }
    }

    /** Lets polls, database reads and gateway calls land before the screen is read. */
    private fun settle() {
        repeat(6) {
            compose.waitForIdle()
            Thread.sleep(500)
        }
        compose.waitForIdle()
    }

    private fun printText(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [$it]") }
        node.children.forEach(::printText)
    }
}
