/*
 * Robolectric tests of DictionaryDatabase, using the wordnet.db file in the app's database
 * directory. They cover the favorites and history ordering and limits, the fallback word table,
 * opening files from schema versions 1 and 2, WordNet variation and similar-word lookup, and the
 * online definition and Tatoeba example lookups. StubServers is started before each test, and
 * wordNet() builds the WordNet file from it before opening the database.
 */
package com.ralvatec.sndict

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.ralvatec.sndict.stubs.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DictionaryDatabaseTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * The same path DictionaryDatabase opens, so files written here are what the class finds when
     * it is constructed.
     */
    private val file = context.getDatabasePath("wordnet.db")

    @Before
    fun startStubs() = StubServers.start()

    private fun wordNet(): DictionaryDatabase {
        StubServers.buildWordNet(file.apply { parentFile!!.mkdirs() })
        return DictionaryDatabase(context)
    }

    /**
     * Fixed definition, part of speech and source, so only the word differs between entries.
     */
    private fun entry(word: String) = DictionaryEntry(word, "definition of $word", "noun", "WordNet")

    @Test
    fun favoritesAreStoredLowercasedAndListedNewestFirst() {
        val db = DictionaryDatabase(context)
        db.addFavorite(entry("Apple"))
        // The pause gives the two favorites different timestamps, which the newest-first order
        // depends on.
        Thread.sleep(2)
        db.addFavorite(entry("box"))
        // Lookup ignores case, because "Apple" was stored as "apple".
        assertTrue(db.isFavorite("APPLE"))
        assertEquals(listOf("box", "apple"), db.getAllFavorites().map { it.word })
        db.removeFavorite("Apple")
        assertFalse(db.isFavorite("apple"))
        assertEquals(1, db.getFavoriteCount())
    }

    @Test
    fun historyKeepsTheNewestHundredAndClears() {
        val db = DictionaryDatabase(context)
        // 101 entries with distinct timestamps. The list returns only the newest 100, but the
        // count still sees all 101 rows.
        for (i in 1..101) {
            db.addToHistory(entry("word$i"))
            Thread.sleep(2)
        }
        val history = db.getAllHistory()
        assertEquals(100, history.size)
        assertEquals("word101", history.first().word)
        assertEquals(101, db.getHistoryCount())
        db.clearHistory()
        assertEquals(0, db.getHistoryCount())
    }

    @Test
    fun fallbackTableIsUsedWithoutWordNetAndIsNotCounted() {
        val db = DictionaryDatabase(context)
        // Without WordNet the word goes to the fallback table. The lookup trims and lowercases "
        // APPLE ", reports source Simple, and the word count stays 0 because that count covers
        // WordNet only.
        db.insertWord("Apple", "a fruit", "noun")
        val found = db.lookupWord(" APPLE ")!!
        assertEquals("apple", found.word)
        assertEquals("Simple", found.source)
        assertEquals(0, db.getWordCount())
        assertFalse(db.isDatabasePopulated())
        // Building the stub WordNet file yields 28 words.
        assertEquals(28, wordNet().getWordCount())
    }

    @Test
    fun versionOneAndTwoFilesGainFavoritesAndHistory() {
        // Each pass writes a bare file at the given user version: version 1 has only the
        // dictionary table and version 2 adds favorites. Opening it through DictionaryDatabase
        // must add whatever is missing, so both inserts succeed.
        for (version in 1..2) {
            file.parentFile!!.mkdirs()
            // Deleting first makes every version start from an empty file.
            file.delete()
            SQLiteDatabase.openOrCreateDatabase(file, null).apply {
                execSQL("CREATE TABLE dictionary (word TEXT PRIMARY KEY, definition TEXT NOT NULL, part_of_speech TEXT)")
                if (version == 2) execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT NOT NULL UNIQUE, definition TEXT NOT NULL, part_of_speech TEXT, source TEXT, timestamp INTEGER NOT NULL)")
                this.version = version
                close()
            }
            val db = DictionaryDatabase(context)
            db.addFavorite(entry("cat"))
            db.addToHistory(entry("cat"))
            assertEquals(1, db.getFavoriteCount())
            assertEquals(1, db.getHistoryCount())
            db.close()
        }
    }

    @Test
    fun variationsFindTheBaseForm() {
        val db = wordNet()
        val cases = mapOf(
            "parties" to "party", "boxes" to "box", "churches" to "church", "cats" to "cat", "walked" to "walk",
            "liked" to "like", "likes" to "like", "making" to "make", "nicer" to "nice", "fastest" to "fast"
        )
        // Each inflected form is reported as "word (base)", with a definition that starts with
        // "[base] ", e.g. "parties (party)" and "[party] …".
        for ((word, base) in cases) {
            val found = db.lookupWord(word)!!
            assertEquals("$word ($base)", found.word)
            assertTrue(found.definition, found.definition.startsWith("[$base] "))
        }
        // An exact match in another case keeps the plain stored word without brackets, and an
        // unknown word gives null.
        assertEquals("box", db.lookupWord("Box")!!.word)
        assertNull(db.lookupWord("xyzzy"))
    }

    @Test
    fun similarWordsComeFromPrefixesAndNeverRepeatTheWord() {
        val db = wordNet()
        // Prefix matching finds the book family for "xbook". For "book" itself the word is left
        // out, and the limit argument caps the count at 2.
        assertEquals(setOf("book", "bookcase", "bookshelf", "bookstore"), db.findSimilarWords("xbook", 10).toSet())
        assertEquals(setOf("bookcase", "bookshelf", "bookstore"), db.findSimilarWords("book", 10).toSet())
        assertEquals(2, db.findSimilarWords("book", 2).size)
        assertEquals(listOf("boxer"), db.lookupWord("box")!!.suggestions)
    }

    @Test
    fun onlineLookupJoinsUpToThreeDefinitionsOfTheFirstMeaning() {
        val db = DictionaryDatabase(context)
        // The input is trimmed and lowercased. Up to three definitions of the first meaning are
        // joined by blank lines and numbered from "1. ".
        val found = db.lookupWordOnline(" Zeitgeist ")!!
        assertEquals("zeitgeist", found.word)
        assertEquals("noun", found.partOfSpeech)
        assertEquals("Online", found.source)
        assertEquals(3, found.definition.split("\n\n").size)
        assertTrue(found.definition.startsWith("1. The spirit of the time"))
        assertNull(db.lookupWordOnline("xyzzy"))
    }

    @Test
    fun tatoebaGivesTheFirstSentenceContainingTheWord() {
        val db = DictionaryDatabase(context)
        assertEquals("The river flows to the sea.", db.lookupTatoeba("river"))
        // A phrase of two words works as a query too, and a word with no matching sentence gives
        // null.
        assertEquals("Finding that shop was pure serendipity.", db.lookupTatoeba("pure serendipity"))
        assertNull(db.lookupTatoeba("xyzzy"))
    }
}
