/*
 * Robolectric tests that start MainActivity from the package's launch intent and drive its Compose
 * screen. They check the screen text, the intents it starts, its toasts and logs, and whether it
 * finishes. Before each test StubServers.start() answers the app's https calls from a local
 * server, which the download test needs. Tests set their state by writing the WordNet file or
 * DictionaryDatabase rows before launch. Every scenario from launch() is kept, so @After closes
 * them all, including the second activity of the clipboard test.
 */
package com.ralvatec.sndict

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralvatec.sndict.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule only finds Compose content; the activities themselves are started by
     * ActivityScenario in launch().
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun startStubs() = StubServers.start()

    /**
     * Filled by launch() and emptied by nothing, so closeActivities closes every activity a test
     * started, not just the last one.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /** Starts the app the way the launcher does. */
    private fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
            .also { scenarios.add(it) }

    /**
     * Polls for up to 10 seconds until a node whose text equals this string exactly exists, for
     * content that appears after background work.
     */
    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startShowsSetupScreenAndDrawer() {
        val scenario = launch()
        // The application's theme attribute must be the app's own theme from the manifest.
        scenario.onActivity { assertEquals(R.style.Theme_SupernoteDictionary, it.applicationInfo.theme) }
        rule.onNodeWithText("Dictionary Database").assertIsDisplayed()
        rule.onNodeWithText("No dictionary installed").assertIsDisplayed()
        rule.onNodeWithText("Download WordNet (16 MB)").assertIsDisplayed()
        rule.onNodeWithText("Lookup Copied Word").assertIsDisplayed()
        rule.onNodeWithText("Back to Previous App").assertIsDisplayed()
        rule.onNodeWithContentDescription("Open favorites").performClick()
        rule.onNodeWithText("No favorites yet").assertIsDisplayed()
        // Waits for a DEBUG entry from the MainActivity tag that mentions root access.
        rule.waitUntil(10_000) {
            ShadowLog.getLogsForTag("MainActivity").any { it.msg.contains("Root access") && it.type == Log.DEBUG }
        }
    }

    /**
     * Takes the next intent started through the application and checks that it is a text/plain
     * ACTION_SEND to DictionaryActivity carrying the word; reading it removes it, so each call
     * checks a different intent.
     */
    private fun assertSentToDictionary(word: String) {
        val sent = shadowOf(context).nextStartedActivity
        assertEquals(DictionaryActivity::class.java.name, sent.component!!.className)
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertEquals(word, sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun copiedWordIsSentToDictionaryAndSetupFinishes() {
        // The window gains focus at start: with an empty clipboard, and then with blank text, the screen stays.
        val scenario = launch()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Two spaces count as blank: the click must start nothing and leave the activity open.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "  "))
        rule.onNodeWithText("Lookup Copied Word").performClick()
        assertNull(shadowOf(context).nextStartedActivity)
        scenario.onActivity { assertFalse(it.isFinishing) }

        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "boxes"))
        rule.onNodeWithText("Lookup Copied Word").performClick()
        assertSentToDictionary("boxes")
        scenario.onActivity { assertTrue(it.isFinishing) }

        // With "river" already copied, a fresh launch sends it and finishes without any click.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "river"))
        launch().onActivity { assertTrue(it.isFinishing) }
        assertSentToDictionary("river")
    }

    /** The failure message is shown after the temporary zip is removed and the button is back. */
    private fun waitForDownloadFailures(count: Int) = rule.waitUntil(10_000) {
        // Runs pending main-thread work so toasts posted there are counted before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The exact count keeps the second wait from passing on the first failure's toast.
        ShadowToast.shownToastCount() == count && ShadowToast.getTextOfLatestToast().startsWith("Download failed")
    }

    @Test
    fun downloadInstallsWordNetAndAFailureReturnsToTheButton() {
        launch()
        // A directory at the temporary zip's path stops the download from being written, so the
        // first attempt fails.
        val blocked = context.cacheDir.resolve("wordnet_temp.zip").apply { mkdirs() }
        rule.onNodeWithText("Download WordNet (16 MB)").performClick()
        waitForDownloadFailures(1)
        rule.onNodeWithText("Download WordNet (16 MB)").assertIsDisplayed()

        // Extraction fails after the download: wordnet.db is a folder that can't be written; the zip is not left behind.
        blocked.delete()
        val wordNet = context.getDatabasePath("wordnet.db").apply { delete(); resolve("in-use").mkdirs() }
        rule.onNodeWithText("Download WordNet (16 MB)").performClick()
        waitForDownloadFailures(2)
        assertFalse(blocked.exists())

        // With the folder gone, the third attempt installs the 28 entries of stubs/wordnet.tsv.
        wordNet.deleteRecursively()
        rule.onNodeWithText("Download WordNet (16 MB)").performClick()
        waitForText("WordNet: 28 words")
        assertEquals("WordNet", DictionaryDatabase(context).lookupWord("box")!!.source)
    }

    @Test
    fun deleteRemovesWordNet() {
        // The database folder may not exist yet in a fresh sandbox, so it is created before the
        // file is built and the app is launched.
        StubServers.buildWordNet(context.getDatabasePath("wordnet.db").apply { parentFile!!.mkdirs() })
        launch()
        rule.onNodeWithText("WordNet: 28 words").assertIsDisplayed()
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("No dictionary installed").assertIsDisplayed()
        assertFalse(context.getDatabasePath("wordnet.db").exists())
    }

    @Test
    fun drawerListsFavoritesAndHistoryTogglesAndOpensAWord() {
        // Closed before launch, so the activity reads rows already committed.
        DictionaryDatabase(context).apply {
            addFavorite(DictionaryEntry("cat", "feline mammal", "noun", "WordNet"))
            addToHistory(DictionaryEntry("dog", "a domesticated member of the genus Canis", "noun", "WordNet"))
            close()
        }
        val scenario = launch()
        rule.onNodeWithContentDescription("Open favorites").performClick()
        waitForText("cat")
        rule.onNodeWithText("History").performClick()
        rule.onNodeWithText("dog").performClick()
        rule.onNodeWithText("noun").assertIsDisplayed()
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        // The description switch shows that the toggle finished before the database is checked.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Remove from favorites").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(DictionaryDatabase(context).isFavorite("dog"))
        rule.onNodeWithText("Open word").performClick()
        assertSentToDictionary("dog")
        // Unlike the clipboard lookup, opening a word from the drawer leaves this activity
        // running.
        scenario.onActivity { assertFalse(it.isFinishing) }
    }

    @Test
    fun backToPreviousAppFinishes() {
        val scenario = launch()
        rule.onNodeWithText("Back to Previous App").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
