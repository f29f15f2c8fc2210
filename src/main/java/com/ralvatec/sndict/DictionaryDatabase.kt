/*
 * Stores and looks up dictionary entries in one local SQLite file and also queries two web
 * services. Every word lookup, count and suggestion query first checks sqlite_master for a `words`
 * table: when it exists, reads join the WordNet tables; otherwise lookups read a single fallback
 * table. lookupWord tries the exact form and then suffix-stripped variants, and lookupWordExact
 * adds suggestions from findSimilarWords to each hit. Favorites and history have their own tables,
 * made in onCreate or added by onUpgrade, and both store lowercased words with a millisecond
 * timestamp used for newest-first ordering.
 */
package com.ralvatec.sndict

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * SQLite database for storing and querying dictionary entries.
 * Uses the WordNet schema when present, otherwise falls back to a simple dictionary table.
 */
class DictionaryDatabase(
    private val context: Context,
    private val hasRootAccess: Boolean = false  // Whether user has granted root access
) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Table and column names shared by every query in the class. When DATABASE_VERSION is raised,
     * SQLiteOpenHelper calls onUpgrade with the stored version, so each table added later needs a
     * matching branch there.
     */
    companion object {
        private const val TAG = "DictionaryDatabase"
        /**
         * The WordNet tables and the app's own favorites and history tables all live in this one
         * file, so probing sqlite_master here tells the class which lookup path to use.
         */
        private const val DATABASE_NAME = "wordnet.db"
        private const val DATABASE_VERSION = 3  // v3: Added history table

        // Fallback simple dictionary table (used if WordNet unavailable)
        private const val TABLE_DICTIONARY = "dictionary"
        /**
         * The word column is the fallback table's primary key, so insertWord's INSERT OR REPLACE
         * overwrites any earlier definition stored under the same lowercased word.
         */
        private const val COLUMN_WORD = "word"
        private const val COLUMN_DEFINITION = "definition"
        private const val COLUMN_PART_OF_SPEECH = "part_of_speech"

        // Favorites table (separate - not part of WordNet)
        private const val TABLE_FAVORITES = "favorites"
        /**
         * In the favorites table the word is UNIQUE. Re-adding a word through INSERT OR REPLACE
         * deletes the old row and inserts a new one, with a new id and a fresh timestamp.
         */
        private const val COLUMN_FAV_ID = "id"
        private const val COLUMN_FAV_WORD = "word"
        private const val COLUMN_FAV_DEFINITION = "definition"
        private const val COLUMN_FAV_PART_OF_SPEECH = "part_of_speech"
        private const val COLUMN_FAV_SOURCE = "source"
        private const val COLUMN_FAV_TIMESTAMP = "timestamp"

        // History table (separate - user's lookup history)
        private const val TABLE_HISTORY = "history"
        /**
         * History words are not unique. Looking up "cat" twice leaves two rows, and both appear in
         * getAllHistory.
         */
        private const val COLUMN_HIST_ID = "id"
        private const val COLUMN_HIST_WORD = "word"
        private const val COLUMN_HIST_DEFINITION = "definition"
        private const val COLUMN_HIST_PART_OF_SPEECH = "part_of_speech"
        private const val COLUMN_HIST_SOURCE = "source"
        private const val COLUMN_HIST_TIMESTAMP = "timestamp"
    }

    /**
     * Called by SQLiteOpenHelper when it creates the database file. If a `words` table is already
     * present, the fallback table is not created; the favorites and history tables are made in
     * both cases. Every statement uses IF NOT EXISTS, so running it against tables that already
     * exist changes nothing.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Check if WordNet tables already exist
        val wordNetExists = try {
            val cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name='words'",
                null
            )
            val exists = cursor.count > 0
            cursor.close()
            exists
        } catch (e: Exception) {
            // Any error while probing counts as "no WordNet", so the fallback dictionary table
            // gets created.
            false
        }

        if (!wordNetExists) {
            // Create simple dictionary table for fallback
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS $TABLE_DICTIONARY (
                    $COLUMN_WORD TEXT PRIMARY KEY,
                    $COLUMN_DEFINITION TEXT NOT NULL,
                    $COLUMN_PART_OF_SPEECH TEXT
                )
            """.trimIndent())

            // Create index for word lookups
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_word ON $TABLE_DICTIONARY($COLUMN_WORD)")
            android.util.Log.d(TAG, "Database created successfully")
        } else {
            android.util.Log.d(TAG, "WordNet database detected, skipping schema creation")
        }

        // Create favorites table (always needed, regardless of WordNet)
        createFavoritesTable(db)

        // Create history table
        createHistoryTable(db)
    }

    /**
     * Used by onCreate and by onUpgrade. Because of IF NOT EXISTS, both paths can reach it without
     * a duplicate-table error.
     */
    private fun createFavoritesTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_FAVORITES (
                $COLUMN_FAV_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_FAV_WORD TEXT NOT NULL UNIQUE,
                $COLUMN_FAV_DEFINITION TEXT NOT NULL,
                $COLUMN_FAV_PART_OF_SPEECH TEXT,
                $COLUMN_FAV_SOURCE TEXT,
                $COLUMN_FAV_TIMESTAMP INTEGER NOT NULL
            )
        """.trimIndent())
        android.util.Log.d(TAG, "Favorites table created")
    }

    /**
     * The descending timestamp index matches the ORDER BY in getAllHistory. Rows are appended by
     * addToHistory and removed only by clearHistory.
     */
    private fun createHistoryTable(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_HISTORY (
                $COLUMN_HIST_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_HIST_WORD TEXT NOT NULL,
                $COLUMN_HIST_DEFINITION TEXT NOT NULL,
                $COLUMN_HIST_PART_OF_SPEECH TEXT,
                $COLUMN_HIST_SOURCE TEXT,
                $COLUMN_HIST_TIMESTAMP INTEGER NOT NULL
            )
        """.trimIndent())
        // Index for ordering by timestamp
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_history_timestamp ON $TABLE_HISTORY($COLUMN_HIST_TIMESTAMP DESC)")
        android.util.Log.d(TAG, "History table created")
    }

    /**
     * The branches add up by version. A database stored at version 1 runs both branches and gets
     * favorites and history. One at version 2 gets only history. One already at 3 gets neither.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            createFavoritesTable(db)
        }
        if (oldVersion < 3) {
            createHistoryTable(db)
        }
    }

    /**
     * Add a word to favorites
     */
    fun addFavorite(entry: DictionaryEntry) {
        // The word is lowercased so that isFavorite and removeFavorite, which also lowercase their
        // input, match whatever case the caller used. The timestamp is reset each time, so a
        // re-added word moves to the top of getAllFavorites.
        val db = writableDatabase
        db.execSQL(
            """INSERT OR REPLACE INTO $TABLE_FAVORITES
               ($COLUMN_FAV_WORD, $COLUMN_FAV_DEFINITION, $COLUMN_FAV_PART_OF_SPEECH, $COLUMN_FAV_SOURCE, $COLUMN_FAV_TIMESTAMP)
               VALUES (?, ?, ?, ?, ?)""",
            arrayOf(
                entry.word.lowercase(),
                entry.definition,
                entry.partOfSpeech,
                entry.source,
                System.currentTimeMillis()
            )
        )
        android.util.Log.d(TAG, "Added '${entry.word}' to favorites")
    }

    /**
     * Remove a word from favorites
     */
    fun removeFavorite(word: String) {
        // Deleting a word that is not in favorites affects zero rows and does not throw.
        val db = writableDatabase
        db.execSQL(
            "DELETE FROM $TABLE_FAVORITES WHERE $COLUMN_FAV_WORD = ?",
            arrayOf(word.lowercase())
        )
        android.util.Log.d(TAG, "Removed '$word' from favorites")
    }

    /**
     * Check if a word is in favorites
     */
    fun isFavorite(word: String): Boolean {
        val db = readableDatabase
        // A query error is logged and reported as "not a favorite", so callers get false both for
        // an absent word and for a failed read.
        return try {
            val cursor = db.rawQuery(
                "SELECT 1 FROM $TABLE_FAVORITES WHERE $COLUMN_FAV_WORD = ? LIMIT 1",
                arrayOf(word.lowercase())
            )
            val exists = cursor.count > 0
            cursor.close()
            exists
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error checking favorite", e)
            false
        }
    }

    /**
     * Get all favorites ordered by most recently added
     */
    fun getAllFavorites(): List<DictionaryEntry> {
        val db = readableDatabase
        val favorites = mutableListOf<DictionaryEntry>()

        try {
            // Rows come newest first. A null source is shown as "Favorites". If reading fails
            // partway, the entries already collected are still returned.
            val cursor = db.rawQuery(
                """SELECT $COLUMN_FAV_WORD, $COLUMN_FAV_DEFINITION, $COLUMN_FAV_PART_OF_SPEECH, $COLUMN_FAV_SOURCE
                   FROM $TABLE_FAVORITES ORDER BY $COLUMN_FAV_TIMESTAMP DESC""",
                null
            )

            while (cursor.moveToNext()) {
                favorites.add(
                    DictionaryEntry(
                        word = cursor.getString(0),
                        definition = cursor.getString(1),
                        partOfSpeech = cursor.getString(2),
                        source = cursor.getString(3) ?: "Favorites"
                    )
                )
            }
            cursor.close()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error getting favorites", e)
        }

        return favorites
    }

    /**
     * Get count of favorites
     */
    fun getFavoriteCount(): Int {
        val db = readableDatabase
        return try {
            val cursor = db.rawQuery("SELECT COUNT(*) FROM $TABLE_FAVORITES", null)
            // COUNT(*) always yields one row; the moveToFirst guard only matters if the cursor is
            // empty, in which case the result is 0.
            val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
            cursor.close()
            count
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error counting favorites", e)
            0
        }
    }

    /**
     * Add a word to history
     */
    fun addToHistory(entry: DictionaryEntry) {
        val db = writableDatabase
        // A plain INSERT with no duplicate check: every call adds a row, even for a word already
        // in history.
        db.execSQL(
            """INSERT INTO $TABLE_HISTORY
               ($COLUMN_HIST_WORD, $COLUMN_HIST_DEFINITION, $COLUMN_HIST_PART_OF_SPEECH, $COLUMN_HIST_SOURCE, $COLUMN_HIST_TIMESTAMP)
               VALUES (?, ?, ?, ?, ?)""",
            arrayOf(
                entry.word.lowercase(),
                entry.definition,
                entry.partOfSpeech,
                entry.source,
                System.currentTimeMillis()
            )
        )
        android.util.Log.d(TAG, "Added '${entry.word}' to history")
    }

    /**
     * Get all history entries ordered by most recent first
     */
    fun getAllHistory(): List<DictionaryEntry> {
        val db = readableDatabase
        val history = mutableListOf<DictionaryEntry>()

        try {
            // Only the 100 newest rows are read. Older rows stay in the table but are not
            // returned.
            val cursor = db.rawQuery(
                """SELECT $COLUMN_HIST_WORD, $COLUMN_HIST_DEFINITION, $COLUMN_HIST_PART_OF_SPEECH, $COLUMN_HIST_SOURCE
                   FROM $TABLE_HISTORY ORDER BY $COLUMN_HIST_TIMESTAMP DESC LIMIT 100""",
                null
            )

            while (cursor.moveToNext()) {
                history.add(
                    DictionaryEntry(
                        word = cursor.getString(0),
                        definition = cursor.getString(1),
                        partOfSpeech = cursor.getString(2),
                        source = cursor.getString(3) ?: "History"
                    )
                )
            }
            cursor.close()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error getting history", e)
        }

        return history
    }

    /**
     * Clear all history
     */
    fun clearHistory() {
        val db = writableDatabase
        // Removes every history row in one statement; favorites are untouched.
        db.execSQL("DELETE FROM $TABLE_HISTORY")
        android.util.Log.d(TAG, "History cleared")
    }

    /**
     * Get count of history entries
     */
    fun getHistoryCount(): Int {
        val db = readableDatabase
        return try {
            val cursor = db.rawQuery("SELECT COUNT(*) FROM $TABLE_HISTORY", null)
            val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
            cursor.close()
            count
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error counting history", e)
            0
        }
    }

    /**
     * Look up a word in the database.
     * Uses WordNet full schema if available, falls back to simple dictionary table.
     */
    fun lookupWord(word: String): DictionaryEntry? {
        // Input is trimmed and lowercased before any query, so " Cats " and "cats" behave the
        // same. The exact form is tried first. Variants are then tried in the order
        // generateWordVariations returns them, and the first hit wins.
        val normalizedWord = word.trim().lowercase()

        // Try exact match first
        val exactMatch = lookupWordExact(normalizedWord)
        if (exactMatch != null) {
            return exactMatch
        }

        // If not found, try word variations (handles plural forms, etc.)
        val variations = generateWordVariations(normalizedWord)
        for (variation in variations) {
            val match = lookupWordExact(variation)
            if (match != null) {
                android.util.Log.d(TAG, "Found '$normalizedWord' by trying variation '$variation'")
                // Return the entry but indicate we found a variation
                return match.copy(
                    word = "$normalizedWord (${match.word})",  // Show both forms
                    definition = "[$variation] ${match.definition}"  // Note which form was found
                )
            }
        }

        return null
    }

    /**
     * Generate possible base forms of a word
     * Handles common English morphological patterns
     */
    private fun generateWordVariations(word: String): List<String> {
        // Each rule adds candidates independently, so one word can match several rules. For
        // "boxes", the -es rule adds "box" twice and the -s rule adds "boxe"; distinct then leaves
        // [box, boxe]. For "making", the -ing rule gives [mak, make]. For "faster", the -er rule
        // gives [fast, faste]. The length guards stop short words from being cut to almost
        // nothing: "ties" has only 4 letters, so it gets no -y form, only "ti" and "tie".
        val variations = mutableListOf<String>()

        // Plural forms: -ies → -y (e.g., "parties" → "party")
        if (word.endsWith("ies") && word.length > 4) {
            variations.add(word.dropLast(3) + "y")
        }

        // Plural forms: -es → (base) (e.g., "boxes" → "box", "churches" → "church")
        if (word.endsWith("es") && word.length > 3) {
            variations.add(word.dropLast(2))
            // Sibilant endings: -sses, -xes, -ches, -shes
            if (word.endsWith("sses") || word.endsWith("xes") || word.endsWith("ches") || word.endsWith("shes")) {
                variations.add(word.dropLast(2)) // drop -es
            }
        }

        // Plural forms: -s → (base) (e.g., "cats" → "cat")
        if (word.endsWith("s") && word.length > 2 && !word.endsWith("ss")) {
            variations.add(word.dropLast(1))
        }

        // Past tense: -ed → (base) (e.g., "walked" → "walk")
        if (word.endsWith("ed") && word.length > 3) {
            variations.add(word.dropLast(2))
            // Also try -e (e.g., "liked" → "like")
            variations.add(word.dropLast(1))
        }

        // Present participle: -ing → (base) (e.g., "running" → "run")
        if (word.endsWith("ing") && word.length > 4) {
            variations.add(word.dropLast(3))
            // Also try -e (e.g., "making" → "make")
            variations.add(word.dropLast(3) + "e")
        }

        // Comparative: -er → (base) (e.g., "faster" → "fast")
        if (word.endsWith("er") && word.length > 3) {
            variations.add(word.dropLast(2))
            // Also try -e (e.g., "nicer" → "nice")
            variations.add(word.dropLast(1))
        }

        // Superlative: -est → (base) (e.g., "fastest" → "fast")
        if (word.endsWith("est") && word.length > 4) {
            variations.add(word.dropLast(3))
        }

        // Remove duplicates while preserving order
        return variations.distinct()
    }

    /**
     * Look up a word with exact match only (no variations)
     */
    private fun lookupWordExact(normalizedWord: String): DictionaryEntry? {
        // The schema is probed on every call, because the same file may or may not hold WordNet
        // tables. On the WordNet path, LOWER() matches case-insensitively. The result is sorted by
        // tagcount DESC and capped with LIMIT 1, so only the most-tagged sense's definition and
        // part of speech come back. The fallback path uses equality on the lowercased primary key.
        val db = readableDatabase

        // Check if WordNet full schema exists (words table)
        val wordNetSchemaExists = try {
            val checkCursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name='words'",
                null
            )
            val exists = checkCursor.count > 0
            checkCursor.close()
            exists
        } catch (e: Exception) {
            false
        }

        val entry = if (wordNetSchemaExists) {
            // Full WordNet schema
            val query = """
                SELECT w.word, sy.definition, p.pos
                FROM words w
                JOIN senses se ON w.wordid = se.wordid
                JOIN synsets sy ON se.synsetid = sy.synsetid
                JOIN poses p ON sy.posid = p.posid
                WHERE LOWER(w.word) = ?
                ORDER BY se.tagcount DESC
                LIMIT 1
            """.trimIndent()

            val cursor: Cursor = db.rawQuery(query, arrayOf(normalizedWord))
            var result: DictionaryEntry? = null

            if (cursor.moveToFirst()) {
                result = DictionaryEntry(
                    word = cursor.getString(0),
                    definition = cursor.getString(1),
                    partOfSpeech = cursor.getString(2),
                    source = "WordNet"
                )
            }
            cursor.close()
            result
        } else {
            // Fallback: simple dictionary table
            val cursor = db.query(
                TABLE_DICTIONARY,
                arrayOf(COLUMN_WORD, COLUMN_DEFINITION, COLUMN_PART_OF_SPEECH),
                "$COLUMN_WORD = ?",
                arrayOf(normalizedWord),
                null, null, null
            )

            var result: DictionaryEntry? = null
            if (cursor.moveToFirst()) {
                result = DictionaryEntry(
                    word = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WORD)),
                    definition = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DEFINITION)),
                    partOfSpeech = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PART_OF_SPEECH)),
                    source = "Simple"
                )
            }
            cursor.close()
            result
        }

        // On a hit, up to 5 suggestions are attached, which costs extra queries. A miss returns
        // null without them, so a failed variant costs only its lookup.
        if (entry != null) {
            android.util.Log.d(TAG, "Found '$normalizedWord' in WordNet")
            // Add similar words to the entry
            return entry.copy(
                suggestions = findSimilarWords(normalizedWord, limit = 5)
            )
        }

        android.util.Log.d(TAG, "Word '$normalizedWord' not found in WordNet")
        return null
    }

    /**
     * Insert a word into the database (for populating)
     */
    fun insertWord(word: String, definition: String, partOfSpeech: String? = null) {
        // Writes to the fallback table only. The word is lowercased so it matches the lowercased
        // input used by lookupWordExact.
        val db = writableDatabase
        db.execSQL(
            "INSERT OR REPLACE INTO $TABLE_DICTIONARY ($COLUMN_WORD, $COLUMN_DEFINITION, $COLUMN_PART_OF_SPEECH) VALUES (?, ?, ?)",
            arrayOf(word.lowercase(), definition, partOfSpeech)
        )
    }

    /**
     * Get total number of words in the database
     */
    fun getWordCount(): Int {
        // Delegates to getWordNetWordCount, so this count, and isDatabasePopulated, depend on the
        // `words` table alone.
        return getWordNetWordCount()
    }

    /**
     * Get total number of words in the WordNet database (if available).
     */
    fun getWordNetWordCount(): Int {
        val db = readableDatabase

        val wordNetSchemaExists = try {
            val checkCursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name='words'",
                null
            )
            val exists = checkCursor.count > 0
            checkCursor.close()
            exists
        } catch (e: Exception) {
            false
        }

        if (!wordNetSchemaExists) return 0

        return try {
            // Counts distinct word ids rather than rows, so several rows sharing a wordid count
            // once. A missing table or a query error yields 0.
            val cursor = db.rawQuery("SELECT COUNT(DISTINCT wordid) FROM words", null)
            val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
            cursor.close()
            count
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error counting WordNet words", e)
            0
        }
    }

    /**
     * Check if database has any content
     */
    fun isDatabasePopulated(): Boolean {
        // True only when the `words` table exists and holds at least one word id.
        return getWordCount() > 0
    }

    /**
     * Perform online dictionary lookup using dictionaryapi.dev
     * Returns a DictionaryEntry with online definition, or null if not found
     */
    fun lookupWordOnline(word: String): DictionaryEntry? {
        // Does a blocking HTTP GET on the calling thread, with 5-second connect and read timeouts.
        // On Android, a call from the main thread throws NetworkOnMainThreadException; the catch
        // below turns that, timeouts and I/O errors into null. Any status other than 200 also
        // returns null.
        val normalizedWord = word.trim().lowercase()

        try {
            val apiUrl = "https://api.dictionaryapi.dev/api/v2/entries/en/$normalizedWord"
            val connection = URL(apiUrl).openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 5000
                readTimeout = 5000
            }

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                return parseOnlineDictionaryResponse(normalizedWord, response)
            } else {
                android.util.Log.d(TAG, "Online lookup failed with code: ${connection.responseCode}")
                connection.disconnect()
                return null
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error looking up word online", e)
            return null
        }
    }

    /**
     * Parse JSON response from dictionaryapi.dev
     */
    private fun parseOnlineDictionaryResponse(word: String, jsonResponse: String): DictionaryEntry? {
        // Reads only the first entry and its first meaning, and keeps the first meaning's part of
        // speech. Up to 3 of that meaning's definitions are numbered and joined with a blank line:
        // with 5 definitions the result is "1. a", "2. b", "3. c" separated by "\n\n". A missing
        // key makes getJSONArray or getString throw, which returns null. Suggestions come from the
        // local database, not from the response.
        try {
            val jsonArray = JSONArray(jsonResponse)
            if (jsonArray.length() == 0) return null

            val firstEntry = jsonArray.getJSONObject(0)
            val meanings = firstEntry.getJSONArray("meanings")
            if (meanings.length() == 0) return null

            val firstMeaning = meanings.getJSONObject(0)
            val partOfSpeech = firstMeaning.optString("partOfSpeech", null)

            val definitions = firstMeaning.getJSONArray("definitions")
            if (definitions.length() == 0) return null

            // Build a definition from up to 3 meanings
            val definitionBuilder = StringBuilder()
            val maxDefs = minOf(definitions.length(), 3)

            for (i in 0 until maxDefs) {
                val def = definitions.getJSONObject(i)
                val definition = def.getString("definition")
                definitionBuilder.append("${i + 1}. $definition")
                if (i < maxDefs - 1) definitionBuilder.append("\n\n")
            }

            return DictionaryEntry(
                word = word,
                definition = definitionBuilder.toString(),
                partOfSpeech = partOfSpeech,
                source = "Online",
                suggestions = findSimilarWords(word, 5)
            )
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error parsing online dictionary response", e)
            return null
        }
    }

    /**
     * Find similar words for spell check suggestions
     * Uses prefix-based and partial matching
     * Searches across all words in database (nouns, verbs, adjectives, adverbs)
     */
    fun findSimilarWords(word: String, limit: Int = 5): List<String> {
        // Collects candidates in a set: up to 25 words starting with the input, then, if fewer
        // than `limit` were found and the input is longer than 2 characters, up to 10 words
        // starting with the input minus its first letter. For "tset", the second query searches
        // "set%". Without the `words` table, both queries are skipped and the list is empty.
        val normalizedWord = word.trim().lowercase()
        val similarWords = mutableSetOf<String>()

        try {
            val db = readableDatabase
            val wordNetSchemaExists = try {
                val checkCursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name='words'",
                    null
                )
                val exists = checkCursor.count > 0
                checkCursor.close()
                exists
            } catch (e: Exception) {
                false
            }

            if (wordNetSchemaExists) {
                // Strategy 1: Prefix matching (words starting with the input)
                val prefixQuery = """
                    SELECT DISTINCT w.word
                    FROM words w
                    WHERE LOWER(w.word) LIKE ?
                    LIMIT ?
                """.trimIndent()

                var cursor = db.rawQuery(prefixQuery, arrayOf("$normalizedWord%", "25"))
                while (cursor.moveToNext()) {
                    similarWords.add(cursor.getString(0))
                }
                cursor.close()

                // Strategy 2: Try without first letter (for transposed letters at start)
                if (similarWords.size < limit && normalizedWord.length > 2) {
                    val withoutFirst = normalizedWord.substring(1)
                    val searchQuery2 = """
                        SELECT DISTINCT w.word
                        FROM words w
                        WHERE LOWER(w.word) LIKE ?
                        LIMIT ?
                    """.trimIndent()

                    cursor = db.rawQuery(searchQuery2, arrayOf("$withoutFirst%", "10"))
                    while (cursor.moveToNext()) {
                        similarWords.add(cursor.getString(0))
                    }
                    cursor.close()
                }
            }

            // Remove duplicates and the original word, clean trailing digits and punctuation
            val filtered = similarWords
                .map { it.replace(Regex("[\\d.,;:!?]+$"), "").trim() }  // Remove trailing digits and punctuation
                .filter { word ->
                    word.isNotBlank() &&
                    word.lowercase() != normalizedWord
                }
                .distinctBy { it.lowercase() }
                .shuffled()  // Randomize order for visual variety
                .take(limit)

            android.util.Log.d(TAG, "Found ${filtered.size} suggestions for '$word': ${filtered.take(5)}")
            return filtered

        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error finding similar words", e)
            return emptyList()
        }
    }

    /**
     * Look up word in Tatoeba for example sentences
     * Returns the first sentence found, or null if not found
     */
    fun lookupTatoeba(word: String): String? {
        // The word is URL-encoded before it goes into the query string, and a User-Agent header is
        // sent. Only the text of the first result is returned. A non-200 status, an absent or
        // empty results array, blank text, or any exception (including a call on the main thread)
        // returns null. This is blocking network I/O with 5-second timeouts.
        try {
            val encodedWord = URLEncoder.encode(word, "UTF-8")
            val tatoebaUrl = "https://tatoeba.org/en/api_v0/search?from=eng&to=eng&query=$encodedWord"
            android.util.Log.d(TAG, "Looking up Tatoeba: $tatoebaUrl")

            val url = URL(tatoebaUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("User-Agent", "SupernoteDictionary/1.0")
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            val responseCode = connection.responseCode

            if (responseCode == HttpURLConnection.HTTP_OK) {
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(response)
                val results = json.optJSONArray("results")

                if (results != null && results.length() > 0) {
                    // Get first sentence
                    val firstResult = results.getJSONObject(0)
                    // With a null default, optString gives null when the key is absent, and
                    // isNullOrBlank below covers both that and an empty sentence.
                    val text = firstResult.optString("text", null)

                    if (text.isNullOrBlank()) {
                        android.util.Log.d(TAG, "Tatoeba: no sentence found")
                        return null
                    }

                    android.util.Log.d(TAG, "Tatoeba found: $text")
                    return text
                } else {
                    android.util.Log.d(TAG, "Tatoeba: no results")
                    return null
                }
            } else {
                android.util.Log.d(TAG, "Tatoeba lookup failed with code: ${connection.responseCode}")
                connection.disconnect()
                return null
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error looking up Tatoeba", e)
            return null
        }
    }
}
