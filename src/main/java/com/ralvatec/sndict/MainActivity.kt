/*
 * Runs a Compose setup screen that opens the dictionary database, shows the WordNet word count,
 * and hands words to DictionaryActivity as a plain-text send intent, whether typed in or taken
 * from the clipboard. Four Compose state holders are read inside setContent, so writing any of
 * them recomposes SetupScreen with the new values. The database field is shared by every path:
 * download and delete close it, replace or remove wordnet.db, and build a new DictionaryDatabase,
 * and onDestroy closes whichever instance is current. Each time the window gains focus a clipboard
 * lookup runs, which finishes this activity when the clipboard holds non-blank text.
 */
package com.ralvatec.sndict

import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import com.ralvatec.sndict.ui.theme.SupernoteDictionaryTheme
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.util.zip.ZipInputStream

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent and reassigned after download and delete, so
     * callbacks and onDestroy always read the latest instance.
     */
    private lateinit var database: DictionaryDatabase
    private val isDownloading = mutableStateOf(false)
    /**
     * Percentage shown by the UI: the download covers 0 to 90, 92 marks the start of extraction
     * and 100 marks installation done.
     */
    private val downloadProgress = mutableStateOf(0)
    /**
     * Set from the database after a download and reset to 0 without a query after delete.
     */
    private val wordNetWordCount = mutableStateOf(0)
    /**
     * Starts false and is written by the background root check; each DictionaryDatabase receives
     * whatever value this holds when it is constructed.
     */
    private val hasRootAccess = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)

        // Request root access on a background thread
        requestRootAccess()

        // Pass root status to database
        database = DictionaryDatabase(this, hasRootAccess.value)
        // Read once here; later values come only from the download and delete paths writing this
        // state.
        wordNetWordCount.value = database.getWordNetWordCount()

        // Each state is read via .value inside the composition, so every write to one of them
        // triggers recomposition with the new arguments.
        setContent {
            SupernoteDictionaryTheme {
                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) { innerPadding ->
                    SetupScreen(
                        modifier = Modifier.padding(innerPadding),
                        database = database,
                        wordNetWordCount = wordNetWordCount.value,
                        onLookupClipboard = {
                            lookupClipboard()
                        },
                        onLookupWord = { word ->
                            lookupWord(word)
                        },
                        onDownloadWordNet = {
                            downloadWordNetDatabase()
                        },
                        onDeleteWordNet = {
                            deleteWordNetDatabase()
                        },
                        onClose = {
                            finish()
                        },
                        isDownloading = isDownloading.value,
                        downloadProgress = downloadProgress.value
                    )
                }
            }
        }
    }

    /**
     * The flag and progress are set on the calling thread, and all network and file work then runs
     * on a new thread in this order: download to a cache zip, close the database, delete the old
     * file, extract the .sqlite entry into wordnet.db, reopen the database.
     */
    private fun downloadWordNetDatabase() {
        isDownloading.value = true
        downloadProgress.value = 0

        Thread {
            // Declared outside try so the catch block can remove a partial or complete download.
            val tempZipFile = File(cacheDir, "wordnet_temp.zip")
            try {
                Log.d("MainActivity", "Starting WordNet database download...")

                // Download the .sqlite.zip file
                val downloadUrl = "https://raw.githubusercontent.com/x-englishwordnet/sqlite/master/oewn-2025-sqlite-2.3.2.sqlite.zip"
                val url = URL(downloadUrl)
                val connection = url.openConnection()
                connection.connect()

                // URLConnection reports -1 when the length is unknown, in which case progress
                // stays at 0 for the whole download.
                val fileSize = connection.contentLength

                // Download the zip file
                connection.getInputStream().use { input ->
                    FileOutputStream(tempZipFile).use { output ->
                        val buffer = ByteArray(8192)
                        var total = 0L
                        var count: Int

                        while (input.read(buffer).also { count = it } != -1) {
                            total += count
                            if (fileSize > 0) {
                                // total is a Long, so the product cannot overflow Int; for example
                                // 5,000,000 bytes of 20,000,000 gives 450,000,000 / 20,000,000 =
                                // 22.
                                val progress = ((total * 90) / fileSize).toInt() // 0-90% for download
                                downloadProgress.value = progress
                            }
                            output.write(buffer, 0, count)
                        }
                    }
                }

                Log.d("MainActivity", "Download complete, extracting...")
                // No further progress is reported during extraction until it reaches 100.
                downloadProgress.value = 92

                // Extract the .sqlite file from the zip
                val targetDbPath = getDatabasePath("wordnet.db")

                // Close the existing database connection before overwriting
                database.close()

                // Delete existing database if it exists
                if (targetDbPath.exists()) {
                    // Because the old file is removed first, a zip with no entry ending in .sqlite
                    // leaves wordnet.db absent rather than stale.
                    targetDbPath.delete()
                }

                // Entries are scanned in archive order, and only the first non-directory entry
                // whose name ends in .sqlite is written; break stops the scan there.
                ZipInputStream(FileInputStream(tempZipFile)).use { zipIn ->
                    var entry = zipIn.nextEntry
                    while (entry != null) {
                        if (!entry.isDirectory && entry.name.endsWith(".sqlite")) {
                            Log.d("MainActivity", "Extracting ${entry.name}...")

                            FileOutputStream(targetDbPath).use { output ->
                                val buffer = ByteArray(8192)
                                var count: Int

                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // so this copy stops at the entry boundary, not at the end of the
                                // archive.
                                while (zipIn.read(buffer).also { count = it } != -1) {
                                    output.write(buffer, 0, count)
                                }
                            }
                            break
                        }
                        entry = zipIn.nextEntry
                    }
                }

                downloadProgress.value = 100
                Log.d("MainActivity", "Database installed successfully!")

                // Clean up temporary zip file
                tempZipFile.delete()

                // Recreate database connection and update word count
                database = DictionaryDatabase(this, hasRootAccess.value)
                // The new instance is built on the worker thread, while the count is read and the
                // flag cleared on the UI thread.
                runOnUiThread {
                    wordNetWordCount.value = database.getWordNetWordCount()
                    isDownloading.value = false
                }

            } catch (e: Exception) {
                Log.e("MainActivity", "Error downloading database", e)
                tempZipFile.delete()
                isDownloading.value = false
                runOnUiThread {
                    // Toasts must be shown from the UI thread, so the exception message is posted
                    // there.
                    Toast.makeText(this, "Download failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    /**
     * Runs synchronously on the calling thread: close the database, delete wordnet.db if present,
     * open a fresh DictionaryDatabase and set the count to 0. Any exception is only logged.
     */
    private fun deleteWordNetDatabase() {
        try {
            Log.d("MainActivity", "Deleting WordNet database...")

            // Close the existing database connection before deleting
            database.close()

            // Delete the WordNet database file
            val targetDbPath = getDatabasePath("wordnet.db")
            if (targetDbPath.exists()) {
                targetDbPath.delete()
                Log.d("MainActivity", "WordNet database deleted successfully")
            }

            // Recreate database connection and update word count
            database = DictionaryDatabase(this, hasRootAccess.value)
            wordNetWordCount.value = 0

        } catch (e: Exception) {
            Log.e("MainActivity", "Error deleting WordNet database", e)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        Log.d("MainActivity", "onWindowFocusChanged: $hasFocus")

        // This fires each time the window regains focus, not just on first start, so copying a
        // word and returning to the app triggers a lookup.
        if (hasFocus) {
            Log.d("MainActivity", "Window gained focus - auto-triggering lookup")
            lookupClipboard()
        }
    }

    /**
     * Builds the same intent shape as lookupClipboard, an ACTION_SEND with text/plain and the word
     * in EXTRA_TEXT, but this activity stays open afterwards.
     */
    private fun lookupWord(word: String) {
        Log.d("MainActivity", "lookupWord() called with: $word")

        val intent = Intent(this, DictionaryActivity::class.java).apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, word)
        }
        startActivity(intent)
    }

    /**
     * Only the first clip item is used, and its text is converted with toString, so styled text
     * arrives as plain characters. A null clip, zero items, or null or whitespace-only text just
     * log and return.
     */
    private fun lookupClipboard() {
        try {
            Log.d("MainActivity", "lookupClipboard() called")

            // Get clipboard text
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboardManager.primaryClip

            Log.d("MainActivity", "Clip: $clip, itemCount: ${clip?.itemCount}")

            if (clip != null && clip.itemCount > 0) {
                val text = clip.getItemAt(0).text?.toString()

                Log.d("MainActivity", "Clipboard text: '$text'")

                // Launch DictionaryActivity with the clipboard text
                if (!text.isNullOrBlank()) {
                    Log.d("MainActivity", "Launching DictionaryActivity with text: $text")

                    val intent = Intent(this, DictionaryActivity::class.java).apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, text)
                    }
                    startActivity(intent)
                    // Closes this screen so that going back from DictionaryActivity does not
                    // return here.
                    finish()
                } else {
                    Log.d("MainActivity", "Text is null or blank, not launching DictionaryActivity")
                }
            } else {
                Log.d("MainActivity", "No clipboard data available")
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error in lookupClipboard", e)
            e.printStackTrace()
        }
    }

    /**
     * Requests root access on a background thread and stores the result.
     */
    private fun requestRootAccess() {
        // RootHelper's answer is written to hasRootAccess from this worker thread, and any
        // exception records false instead.
        Thread {
            try {
                Log.d("MainActivity", "Checking for root access...")
                val rootGranted = RootHelper.requestRootAccess()
                hasRootAccess.value = rootGranted

                if (rootGranted) {
                    Log.d("MainActivity", "✓ Root access granted! App can now use system facilities")
                } else {
                    Log.d("MainActivity", "✗ Root access denied or device not rooted")
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error requesting root access", e)
                hasRootAccess.value = false
            }
        }.start()
    }

    /**
     * Closes the current instance, which may be the one created after a download or delete rather
     * than in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        database.close()
    }
}
