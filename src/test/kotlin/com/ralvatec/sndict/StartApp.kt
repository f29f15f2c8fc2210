/*
 * Starts the app as the launcher would and saves a PNG of the setup screen. Only when the system
 * property "word" is set does it also share that word with DictionaryActivity and save a second
 * PNG once the lookup text is gone. Native graphics mode makes drawing the window's decor view
 * into a bitmap produce real pixels.
 */
package com.ralvatec.sndict

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralvatec.sndict.stubs.StubServers
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the README, not a test: starts the app under Robolectric as Android does,
 * with the stand-in servers of stubs/, and saves a screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Empty, because both activities are started by ActivityScenario and the rule only waits on
     * their Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // Called here directly, since this class has no @Before.
        StubServers.start()
        val context: Application = ApplicationProvider.getApplicationContext()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launcher).use { screenshot(it, "setup-screen") }
        // Without -Dword the run ends after the first screenshot.
        val word = System.getProperty("word") ?: return
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, word)
            .setPackage(context.packageName)
        // Resolving through the package manager fills in the activity of this package that handles
        // text shares.
        share.component = share.resolveActivity(context.packageManager)
        ActivityScenario.launch<DictionaryActivity>(share).use {
            // Waits up to 10 seconds until no text contains "Looking up".
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Looking up", substring = true).fetchSemanticsNodes().isEmpty() }
            screenshot(it, "dictionary-screen")
        }
    }

    private fun screenshot(scenario: ActivityScenario<out Activity>, name: String) {
        // Lets Compose settle before the view is drawn.
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target folder must already
            // exist or opening the stream throws.
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/$name.png")
        }
    }
}
