/*
 * Smoke test that launches MainActivity against the stub server, requires the heading among all
 * text nodes and writes a PNG of the rendered window.
 */
package de.jalronia.farbalarm

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import de.jalronia.farbalarm.stub.MedikamentenplanServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: MainActivity with the stub server; prints the screen's texts and draws target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val server = MedikamentenplanServer().also { System.setProperty("farbalarm.apiBaseUrl", it.baseUrl) }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // The unmerged tree gives every Text node separately, and a node with several text parts
        // is joined into one string.
        val texts = rule.onAllNodes(keyIsDefined(Text), useUnmergedTree = true).fetchSemanticsNodes().map { it.config[Text].joinToString() }
        println(texts)
        // Kotlin's assert only throws when JVM assertions are enabled, unlike the JUnit
        // assertions.
        assert("Medikamentenplan" in texts)
        val view = rule.activity.window.decorView
        // Under NATIVE graphics mode, drawing into this bitmap produces real pixels for the PNG.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The decor view is drawn on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }
}
