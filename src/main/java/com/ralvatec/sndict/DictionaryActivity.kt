/*
 * Shows a dictionary lookup for text shared into the app through a plain-text send intent.
 * onCreate checks for root, opens a DictionaryDatabase with that flag, then trims the shared text.
 * It renders DictionaryScreen with that text, or ErrorScreen when no usable text arrived. The
 * activity owns the database and closes it in onDestroy, while the word history sits in the
 * companion object and is shared by every instance of this activity.
 */
package com.ralvatec.sndict

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.ralvatec.sndict.ui.theme.SupernoteDictionaryTheme

class DictionaryActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before any UI is built; onDestroy's close call depends on that
     * assignment having happened.
     */
    private lateinit var database: DictionaryDatabase

    companion object {
        // Word history kept for as long as the process lives
        private val wordHistory = mutableListOf<String>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check for root access
        val hasRoot = RootHelper.isRootAvailable()

        // Initialize database
        database = DictionaryDatabase(this, hasRoot)

        // Get the incoming intent
        val sharedText = if (intent?.action == Intent.ACTION_SEND) {
            if (intent.type == "text/plain") {
                // A blank extra such as "  " trims to "", which stays non-null and so reaches
                // DictionaryScreen instead of ErrorScreen.
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()
                Log.d("DictionaryActivity", "Received shared text: '$text'")
                text
            } else {
                Log.d("DictionaryActivity", "Intent type is not text/plain: ${intent.type}")
                null
            }
        } else {
            Log.d("DictionaryActivity", "Intent action is not SEND: ${intent?.action}")
            null
        }

        setContent {
            SupernoteDictionaryTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Null covers three cases: a non-SEND action, a type other than text/plain, or
                    // a missing EXTRA_TEXT.
                    if (sharedText != null) {
                        DictionaryScreen(
                            searchQuery = sharedText,
                            database = database,
                            wordHistory = wordHistory,
                            onBackClick = { finish() }
                        )
                    } else {
                        ErrorScreen()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        database.close()
    }
}
