/*
 * Robolectric UI tests that launch DictionaryActivity through share intents. They check what the
 * lookup screen shows, how favorites, the drawer and word history behave, and when the error
 * screen appears. Each test starts StubServers, shares text, waits until no "Looking up" text
 * remains, and then asserts on displayed nodes and, where needed, on a fresh DictionaryDatabase.
 * Every launched scenario is kept and closed after the test.
 */
package com.ralvatec.sndict

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralvatec.sndict.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryActivityTest {
    /**
     * An empty rule sets no content of its own. It finds whatever compose UI the launched activity
     * puts on screen.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun startStubs() = StubServers.start()

    /**
     * Builds wordnet.db in the app's database directory, creating the directory first. It must run
     * before share, so the activity finds the file at launch.
     */
    private fun installWordNet() =
        StubServers.buildWordNet(context.getDatabasePath("wordnet.db").apply { parentFile!!.mkdirs() })

    private val scenarios = mutableListOf<ActivityScenario<DictionaryActivity>>()

    /**
     * Runs after each test even when an assertion failed, so no activity outlives its test.
     */
    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /** Shares text to the app the way another app does: Android picks the activity from the manifest. */
    private fun share(text: String?, action: String = Intent.ACTION_SEND, type: String = "text/plain"): ActivityScenario<DictionaryActivity> {
        // setPackage limits intent resolution to this app's own activities.
        val intent = Intent(action).setType(type).setPackage(context.packageName)
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text)
        // An intent the manifest doesn't route here is sent to the activity by name.
        intent.component = intent.resolveActivity(context.packageManager) ?: ComponentName(context, DictionaryActivity::class.java)
        // Waits for the lookup before returning, so every caller starts on a settled screen.
        return ActivityScenario.launch<DictionaryActivity>(intent).also { scenarios.add(it); waitForLookup() }
    }

    /**
     * The substring match covers both "Looking up…" and "Looking up online…". Because isLoading
     * starts true, the first frame already shows the text, so this cannot pass before the lookup
     * has begun.
     */
    private fun waitForLookup() = rule.waitUntil(10_000) {
        rule.onAllNodesWithText("Looking up", substring = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Used after star taps, because the toggle finishes in a coroutine and the icon changes only
     * afterwards.
     */
    private fun waitForDescription(description: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    private fun shows(text: String) = rule.onNodeWithText(text).assertIsDisplayed()

    @Test
    fun sharedWordIsLookedUpLocallyWithVariationSuggestionsAndExample() {
        installWordNet()
        share("boxes")
        // An inflected word shows as the typed word with its base form in brackets, and the
        // definition is marked with that base.
        shows("boxes (box)")
        shows("noun")
        shows("[box] a (usually rectangular) container; may have a lid")
        shows("Source: WordNet")
        shows("boxer")
        shows("Example: The boxes are in the attic.")
        rule.onNodeWithContentDescription("Add to favorites").assertIsDisplayed()
        assertEquals("boxes", DictionaryDatabase(context).getAllHistory().first().word)
    }

    @Test
    fun wordNotFoundLocallyIsLookedUpOnline() {
        // No WordNet file is installed here, so the result has to come from the online lookup.
        share("serendipity")
        shows("1. The occurrence of events by chance in a happy or beneficial way.")
        shows("Source: Online")
    }

    @Test
    fun wordFoundNowhereShowsSimilarWordsThatCanBeLookedUp() {
        installWordNet()
        // Fails both locally and online, then offers prefix matches. Tapping one starts a new
        // lookup through the same screen.
        share("xbook")
        shows("No definition found for \"xbook\"")
        shows("Online lookup failed")
        shows("Did you mean:")
        rule.onNodeWithText("bookcase").performClick()
        waitForLookup()
        shows("a piece of furniture with shelves for storing books")
    }

    @Test
    fun blankSharedTextEndsNotFound() {
        // Blank text still reaches the lookup screen rather than the error screen, and the query
        // shows as empty.
        share("   ")
        shows("No definition found for \"\"")
    }

    @Test
    fun starAddsAndRemovesTheShownWord() {
        installWordNet()
        share("cat")
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        waitForDescription("Remove from favorites")
        assertTrue(DictionaryDatabase(context).isFavorite("cat"))
        rule.onNodeWithContentDescription("Remove from favorites").performClick()
        waitForDescription("Add to favorites")
        assertFalse(DictionaryDatabase(context).isFavorite("cat"))
    }

    @Test
    fun drawerSelectsStarsAndLooksUpAnEntry() {
        installWordNet()
        // The database is seeded and closed before launch, so the activity's drawer load sees both
        // rows.
        DictionaryDatabase(context).apply {
            addFavorite(DictionaryEntry("apple", "a fruit", "noun"))
            addToHistory(DictionaryEntry("river", "a large natural stream", "noun"))
            close()
        }
        share("cat")
        // The menu icon is found by its content description and opens the drawer.
        rule.onNodeWithContentDescription("Open favorites").performClick()
        waitForDescription("Favorited")
        rule.onNodeWithContentDescription("Favorited").performClick()
        // "apple" is the only favorite: its star is gone once the toggle has removed it.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Favorited").fetchSemanticsNodes().isEmpty() }
        assertFalse(DictionaryDatabase(context).isFavorite("apple"))
        // Tapping the row selects it for the preview. The preview's Look up button then runs a
        // full lookup of that word.
        rule.onNodeWithText("river").performClick()
        rule.onNodeWithText("Look up").performClick()
        waitForLookup()
        shows("a large natural stream of water (larger than a creek)")
    }

    @Test
    fun previousWordGoesBackAcrossLaunches() {
        // Reads a static field, since get is given null, and clears it. The history outlives
        // single launches, so earlier tests would otherwise leave words behind.
        DictionaryActivity::class.java.getDeclaredField("wordHistory").apply { isAccessible = true }
            .let { (it.get(null) as MutableList<*>).clear() }
        installWordNet()
        val first = share("cat")
        rule.onNodeWithText("Previous Word").assertIsNotEnabled()
        first.close()
        share("dog")
        // After the relaunch the history is [cat, dog], so the button is enabled and goes back to
        // cat, leaving one word and disabling it again.
        rule.onNodeWithText("Previous Word").assertIsEnabled().performClick()
        waitForLookup()
        shows("feline mammal usually having thick soft fur and no ability to roar")
        rule.onNodeWithText("Previous Word").assertIsNotEnabled()
    }

    @Test
    fun lookUpOnlineShowsTheOnlineResultOrItsFailure() {
        // Without WordNet, the words inserted here are found locally with source Simple. The
        // online lookup for cat then ends in a failure message.
        DictionaryDatabase(context).apply { insertWord("book", "a fallback definition"); insertWord("cat", "a pet") }
        val first = share("book")
        shows("Source: Simple")
        rule.onNodeWithText("Look up online").performClick()
        waitForLookup()
        shows("Source: Online")
        first.close()
        share("cat")
        rule.onNodeWithText("Look up online").performClick()
        waitForLookup()
        shows("Online lookup failed")
    }

    @Test
    fun backToDocumentFinishes() {
        val scenario = share("cat")
        rule.onNodeWithText("Back to Document").performClick()
        // onActivity runs on the activity's thread, where finishing must already have begun after
        // the click.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun wrongIntentShowsTheErrorScreen() {
        // Covers a wrong action, a wrong MIME type and a missing text extra. share sends each of
        // them to the activity by name, and every one must show the error screen.
        for (launch in listOf({ share("cat", action = Intent.ACTION_VIEW) }, { share("cat", type = "text/html") }, { share(null) })) {
            val scenario = launch()
            shows("No text to look up. Share or copy a word, then try again.")
            scenario.close()
        }
    }
}
