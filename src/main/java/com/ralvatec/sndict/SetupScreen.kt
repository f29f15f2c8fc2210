/*
 * Builds the setup screen, with a modal navigation drawer for favorites and history beside a main
 * column of database controls and two action buttons. SetupScreen owns the shared state and loads
 * both lists from the database once when it enters composition. It passes the same state holders
 * and coroutine scope to the drawer sheet and to SetupMainContent, so both work from one copy of
 * the state.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SetupScreen(
    modifier: Modifier = Modifier,
    database: DictionaryDatabase,
    wordNetWordCount: Int,
    onLookupClipboard: () -> Unit,
    onLookupWord: (String) -> Unit,
    onDownloadWordNet: () -> Unit,
    onDeleteWordNet: () -> Unit,
    onClose: () -> Unit,
    isDownloading: Boolean,
    downloadProgress: Int
) {
    // Coroutines launched from this scope, for favorite toggles and for opening the drawer, are
    // cancelled when SetupScreen leaves the composition.
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Both lists start empty until the load below finishes, and assigning a new list to value
    // recomposes whatever reads it.
    val favorites = remember { mutableStateOf<List<DictionaryEntry>>(emptyList()) }
    val historyList = remember { mutableStateOf<List<DictionaryEntry>>(emptyList()) }
    // Holds no entry at first, and only the drawer sheet receives it.
    val selectedEntry = remember { mutableStateOf<DictionaryEntry?>(null) }
    // Drawer tab state starts at 0 (Favorites).
    val tabIndex = remember { mutableStateOf(0) }

    // Load favorites and history off the main thread, then publish them on the main thread
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition and does not
        // run again when database or any other parameter changes.
        withContext(Dispatchers.IO) {
            val allFavorites = database.getAllFavorites()
            val allHistory = database.getAllHistory()
            // Both reads finish before this switch, so the two lists are published together in one
            // main-thread step.
            withContext(Dispatchers.Main) {
                favorites.value = allFavorites
                historyList.value = allHistory
            }
        }
    }

    // Each call launches its own coroutine and hands the helper the favorites holder along with
    // the entry.
    val toggleFavorite: (DictionaryEntry) -> Unit = { entryToToggle ->
        scope.launch {
            toggleFavoriteOnIo(database, entryToToggle, favorites)
        }
    }

    // SetupDrawerSheet returns a composable lambda, which is invoked at once inside drawerContent.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            SetupDrawerSheet(tabIndex, selectedEntry, favorites, historyList, toggleFavorite, scope, drawerState, onLookupWord)()
        }
    ) {
        SetupMainContent(modifier, scope, drawerState, wordNetWordCount, isDownloading, downloadProgress, onDownloadWordNet, onDeleteWordNet, onLookupClipboard, onClose)
    }
}

/**
 * The menu icon that opens the drawer, the dictionary database section, and the two actions.
 */
@Composable
private fun SetupMainContent(
    modifier: Modifier,
    scope: CoroutineScope,
    drawerState: DrawerState,
    wordNetWordCount: Int,
    isDownloading: Boolean,
    downloadProgress: Int,
    onDownloadWordNet: () -> Unit,
    onDeleteWordNet: () -> Unit,
    onLookupClipboard: () -> Unit,
    onClose: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The drawer is opened inside a coroutine from scope, not directly in onClick.
        IconButton(
            onClick = { scope.launch { OpenDrawerAction(drawerState)() } },
            content = ComposableSingletonsMainActivity.menuIcon
        )
        // The section object is built from the download state and callbacks, then invoked as a
        // composable to draw its content.
        with(DictionaryDatabaseSection(wordNetWordCount, isDownloading, downloadProgress, onDownloadWordNet, onDeleteWordNet)) {
            invoke()
        }
        Button(
            onClick = onLookupClipboard,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivity.lookupCopiedWordLabel
        )
        // Both buttons fill the full width, and the outlined style sets the onClose action apart.
        OutlinedButton(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsMainActivity.backToPreviousAppLabel
        )
    }
}
