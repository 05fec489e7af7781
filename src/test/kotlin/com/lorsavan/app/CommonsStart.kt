package com.lorsavan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lorsavan.backend.StandInBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the backend stand-in on the sample data, then MainActivity under
 * Robolectric, one screenshot per tab. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonsStart {
    /**
     * Set only in the rule's before(), so after() can close it only when before() has run.
     */
    private lateinit var backend: StandInBackend

    @get:Rule(order = 0) val server = object : ExternalResource() {
        override fun before() {
            backend = StandInBackend.start(File("stubs/backend/sample-data.json"))
            System.setProperty("commons.api", backend.baseUrl)
        }

        override fun after() = backend.close()
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val dir = File("target/screens").apply { mkdirs() }
        // Allows up to ten seconds for a node with the text HOME, so the first screenshot is taken
        // only once that text is on screen.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("HOME")).fetchSemanticsNodes().isNotEmpty() }
        for (tab in MainTab.entries) {
            // Commons is the tab shown at start, so only the other tabs are clicked;
            // useUnmergedTree finds the label even when it sits inside the tab's merged node.
            rule.onNodeWithText(tab.label, useUnmergedTree = true).let { if (tab != MainTab.Commons) it.performClick() }
            // The fixed pause comes before waitForIdle because the rule's idling does not wait for
            // background loads.
            Thread.sleep(1500)
            rule.waitForIdle()
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Each file is named after the enum constant, so a new run overwrites the last run's
            // screenshots.
            File(dir, "${tab.name}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Commons screenshots: ${dir.absolutePath}")
    }
}
