/*
 * Shows one word's lookup result and lets the user move between words. Every forward move goes
 * through showWord, which records the word in the shared wordHistory, sets currentWord and starts
 * lookUpCurrentWord. That launches lookUpWord on the IO dispatcher with the screen's state
 * holders, so the results land in entry, suggestions, exampleSentence, isFavorite and historyList.
 * The drawer lists favorites and history. Picking a drawer row fills the preview, and its button
 * calls showWord too. Look up online writes only entry and the failure flag. Previous Word pops
 * the history and looks up again without calling showWord.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the looked-up word with its favorite star, suggestions and example sentence, and a drawer
 * of favorites and history. wordHistory holds the words shown, oldest first; its last word is the
 * current one.
 */
@Composable
fun DictionaryScreen(
    searchQuery: String,
    database: DictionaryDatabase,
    wordHistory: MutableList<String>,
    onBackClick: () -> Unit
) {
    // Coroutines launched here belong to this composition, so a lookup or toggle still running is
    // cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // remember has no key, so only the first searchQuery seeds this. A later, different
    // searchQuery passed to the same composition is ignored.
    val currentWord = remember { mutableStateOf(searchQuery) }
    // Starts true, so the first frame shows "Looking up…" rather than the not-found message,
    // before any lookup has run.
    val isLoading = remember { mutableStateOf(true) }
    val isLoadingOnline = remember { mutableStateOf(false) }
    val onlineLookupFailed = remember { mutableStateOf(false) }
    // Null once isLoading is false means the word was not found. The body then shows the error
    // text instead of a definition.
    val entry = remember { mutableStateOf<DictionaryEntry?>(null) }
    val suggestions = remember { mutableStateOf<List<String>>(emptyList()) }
    val exampleSentence = remember { mutableStateOf<String?>(null) }
    val isFavorite = remember { mutableStateOf(false) }
    val favorites = remember { mutableStateOf<List<DictionaryEntry>>(emptyList()) }
    val historyList = remember { mutableStateOf<List<DictionaryEntry>>(emptyList()) }
    // The drawer row last picked for preview. Null hides the preview panel under the drawer list.
    val selectedEntry = remember { mutableStateOf<DictionaryEntry?>(null) }

    // Looks up the current word off the main thread; lookUpWord publishes the results on Main.
    val lookUpCurrentWord: () -> Unit = {
        isLoading.value = true
        onlineLookupFailed.value = false
        scope.launch(Dispatchers.IO) {
            // The holders themselves are passed, not their values, so the lookup can write results
            // back. Nothing else in this file sets isLoading to false, so the lookup must end the
            // loading state itself.
            lookUpWord(database, currentWord, isLoadingOnline, onlineLookupFailed, entry, suggestions,
                exampleSentence, isFavorite, historyList, isLoading)
        }
    }
    // Only an immediate repeat is skipped. With history [cat, dog], showing "dog" leaves it
    // unchanged, while showing "cat" gives [cat, dog, cat].
    val showWord: (String) -> Unit = { word ->
        if (wordHistory.lastOrNull() != word) wordHistory.add(word)
        currentWord.value = word
        lookUpCurrentWord()
    }
    // Runs on the composition scope. The toggle gets both isFavorite and favorites, so the header
    // star and the drawer list are updated together.
    val toggleFavorite: (DictionaryEntry) -> Unit = { entryToToggle ->
        scope.launch { toggleFavoriteOnIo(database, entryToToggle, isFavorite, currentWord, favorites) }
    }

    // Keyed on Unit, so this runs once per entry into composition. showWord runs first, so the
    // word is recorded and its lookup starts in parallel with the favorites and history load that
    // follows.
    LaunchedEffect(Unit) {
        showWord(searchQuery)
        withContext(Dispatchers.IO) { loadFavoritesAndHistory(database, favorites, historyList) }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(modifier = Modifier.fillMaxWidth(0.85f)) {
                // Weight 1 gives the list whatever height the preview panel leaves, which keeps
                // the preview pinned below the list.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Both sections live in one lazy list: a header item, then one item per entry.
                    // The lists are re-read from state on each recomposition.
                    for ((title, list) in listOf("Favorites" to favorites.value, "History" to historyList.value)) {
                        item {
                            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(12.dp))
                        }
                        // Each row gets the list it is indexed into, plus the selection, the
                        // favorites and the toggle. The activity test taps a row and then this
                        // preview's Look up button.
                        items(list.size, contentType = DictionaryItemContentType(ItemsDefaultKey, list)) { index ->
                            with(DictionaryItemContent(list, selectedEntry, favorites, toggleFavorite)) { Item(index) }
                        }
                    }
                }
                // maxLines 3 cuts long definitions short in the preview; the full text appears
                // after Look up.
                selectedEntry.value?.let { selected ->
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(selected.word, style = MaterialTheme.typography.titleLarge)
                        Text(selected.definition, style = MaterialTheme.typography.bodyMedium, maxLines = 3)
                        // showWord runs right away and does not wait for the drawer's closing
                        // animation. selectedEntry is left set, so the preview is still there the
                        // next time the drawer opens.
                        Button(
                            onClick = {
                                scope.launch { closeDrawer(drawerState) }
                                showWord(selected.word)
                            },
                            content = ComposableSingletonsDictionaryActivity.lookUpLabel
                        )
                    }
                }
            }
        }
    ) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Read once into a local, so every null check below in this composition sees the same
            // entry.
            val shown = entry.value
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = { scope.launch { openDrawer(drawerState) } },
                    content = ComposableSingletonsDictionaryActivity.menuIcon
                )
                Text(currentWord.value, style = MaterialTheme.typography.headlineMedium, modifier = Modifier.weight(1f))
                // The star is hidden while a lookup runs and when nothing was found, so a favorite
                // can never be toggled for a missing entry.
                if (shown != null && !isLoading.value) {
                    // The entry's word can carry a base form, as in "boxes (box)". Copying
                    // currentWord into it stores the favorite under the word the user actually
                    // looked up.
                    IconButton(onClick = { toggleFavorite(shown.copy(word = currentWord.value)) }) {
                        Icon(
                            imageVector = if (isFavorite.value) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = if (isFavorite.value) "Remove from favorites" else "Add to favorites"
                        )
                    }
                }
            }
            // The online message wins when both flags are set. The Look up online button sets only
            // isLoadingOnline.
            if (isLoadingOnline.value) {
                Text("Looking up online…")
            } else if (isLoading.value) {
                Text("Looking up…")
            }
            // Results, suggestions and the example appear only after the lookup has cleared
            // isLoading.
            if (!isLoading.value) {
                if (shown != null) {
                    Text(shown.word, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
                    shown.partOfSpeech?.let { Text(it, fontStyle = FontStyle.Italic, color = MaterialTheme.colorScheme.secondary) }
                    Text(shown.definition, style = MaterialTheme.typography.bodyLarge)
                    Text("Source: ${shown.source}", style = MaterialTheme.typography.bodySmall)
                } else {
                    Text("No definition found for \"${currentWord.value}\"", color = MaterialTheme.colorScheme.error)
                }
                if (onlineLookupFailed.value) {
                    Text("Online lookup failed", color = MaterialTheme.colorScheme.error)
                }
                if (suggestions.value.isNotEmpty()) {
                    // The heading depends on the result: "Did you mean:" offers corrections when
                    // nothing was found, and "Similar words:" is shown next to a definition.
                    Text(if (shown == null) "Did you mean:" else "Similar words:", style = MaterialTheme.typography.titleSmall)
                    Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                        // A suggestion goes through showWord, so it is added to wordHistory and
                        // Previous Word can return from it.
                        suggestions.value.forEach { word -> TextButton(onClick = { showWord(word) }) { Text(word) } }
                    }
                }
                exampleSentence.value?.let { Text("Example: $it", fontStyle = FontStyle.Italic) }
            }
            // This path leaves isLoading alone, so the current result stays visible during the
            // fetch. On success it replaces only entry; suggestions and the example keep their
            // earlier values. On failure the old entry stays and only the failure line is added.
            OutlinedButton(
                onClick = {
                    isLoadingOnline.value = true
                    onlineLookupFailed.value = false
                    scope.launch(Dispatchers.IO) {
                        // currentWord is read when the coroutine runs, so a word change just
                        // before it starts is the one looked up.
                        val online = database.lookupWordOnline(currentWord.value)
                        withContext(Dispatchers.Main) {
                            if (online != null) entry.value = online else onlineLookupFailed.value = true
                            isLoadingOnline.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsDictionaryActivity.lookUpOnlineLabel
            )
            // Drops the current word and shows the one before it without calling showWord, so the
            // popped word is not added back. Enabled only with two or more words, so last() always
            // has an element: [cat, dog] becomes [cat], shows cat and disables the button.
            OutlinedButton(
                onClick = {
                    wordHistory.removeAt(wordHistory.lastIndex)
                    currentWord.value = wordHistory.last()
                    lookUpCurrentWord()
                },
                enabled = wordHistory.size > 1,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsDictionaryActivity.previousWordLabel
            )
            Button(
                onClick = onBackClick,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsDictionaryActivity.backToDocumentLabel
            )
        }
    }
}

/**
 * Shown when the activity was started without text to look up.
 */
@Composable
fun ErrorScreen() {
    // Centered text with 24dp padding, used when there is no word to look up.
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text("No text to look up. Share or copy a word, then try again.", style = MaterialTheme.typography.bodyLarge)
    }
}
