/*
 * Draws the dictionary database panel. It shows a title, then one of two things: the installed
 * WordNet word count with a Delete action and a note that missing words go online, or, with
 * nothing installed, a download bar or a download button followed by a note about online lookup.
 * The section keeps no state of its own. Every value comes in through the constructor and is read
 * on each composition, so what it shows changes only when the caller builds it again with new
 * values. Taps go straight to the two callbacks, and the caller must then pass the changed values
 * back in.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * downloadProgress is read as a percentage: it is divided by 100 for the bar and printed with a
 * percent sign, so 40 fills 0.4 of the bar and reads "Downloading: 40%". isDownloading only
 * matters when wordNetWordCount is zero or less.
 */
class DictionaryDatabaseSection(
    private val wordNetWordCount: Int,
    private val isDownloading: Boolean,
    private val downloadProgress: Int,
    private val onDownloadDictionary: () -> Unit,
    private val onDeleteWordNet: () -> Unit
) {
    /**
     * Declared with a ColumnScope receiver, so it can only be invoked inside a column scope.
     */
    @Composable
    fun ColumnScope.invoke() {
        // Nests its own padded column inside the caller's column scope, so the 16dp padding and
        // the 8dp gaps apply to this section only.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Dictionary Database",
                style = MaterialTheme.typography.titleMedium
            )

            // Any positive count counts as installed. Zero or a negative value shows the download
            // path instead.
            if (wordNetWordCount > 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The %,d format groups thousands with the default locale's separator, so
                    // 12345 shows as "12,345" in an English locale.
                    Text(
                        text = "WordNet: ${String.format("%,d", wordNetWordCount)} words",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // Delete is offered only while a dictionary is installed.
                    TextButton(
                        onClick = onDeleteWordNet,
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Text("Delete")
                    }
                }
                // This spacer is itself a child of the spacedBy(8.dp) column, so the gap above the
                // note comes to 8 + 8 + 8 = 24dp.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Words not found locally will be looked up online",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.secondary
                )
            } else {
                Text(
                    text = "No dictionary installed",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.secondary
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Download progress appears only when nothing is installed yet. While downloading,
                // the download button is hidden, so a second tap cannot start another download.
                if (isDownloading) {
                    LinearProgressIndicator(
                        progress = { downloadProgress / 100f },
                        modifier = Modifier.fillMaxWidth()
                    )
                    Text(
                        "Downloading: $downloadProgress%",
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // Tapping only calls the callback. The button turns into the progress bar once
                    // the caller rebuilds the section with isDownloading set to true.
                    Button(
                        onClick = onDownloadDictionary,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Download WordNet (16 MB)")
                    }
                }
                // Reached both while downloading and before it, so the online note stays under
                // either the bar or the button.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Or use online lookup (requires internet)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.secondary
                )
            }
        }
    }
}
