package com.ralvatec.sndict

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun SetupScreen(
    modifier: Modifier = Modifier,
    database: DictionaryDatabase,
    initialTab: Int = 0,
    onLookupClipboard: () -> Unit,
    onLookup: (String) -> Unit = {},
    onMenuClick: () -> Unit = {},
    onFavoritesClick: () -> Unit = {},
    onHistoryClick: () -> Unit = {},
    enabled: Boolean = false,
    initialPosition: Int = 0
) {
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Both lists stay empty until the load finishes, so the drawer first renders with no favorites
    // or history.
    val favorites = remember { mutableStateOf<List<DictionaryEntry>>(emptyList()) }
    val historyList = remember { mutableStateOf<List<DictionaryEntry>>(emptyList()) }
    val selectedEntry = remember { mutableStateOf<DictionaryEntry?>(null) }
    // Drawer tab state starts at 0; initialTab only reaches the main content.
    val tabIndex = remember { mutableStateOf(0) }

    // Load favorites and history off the main thread, then publish them on the main thread
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this load runs once per entry into composition; passing a different
        // database later does not reload the lists.
        withContext(Dispatchers.IO) {
            val allFavorites = database.getAllFavorites()
            val allHistory = database.getAllHistory()
            withContext(Dispatchers.Main) {
                favorites.value = allFavorites
                historyList.value = allHistory
            }
        }
    }

    // Launched in the composition scope, so a toggle still running is cancelled when SetupScreen
    // leaves composition.
    val toggleFavorite: (DictionaryEntry) -> Unit = { entryToToggle ->
        scope.launch {
            toggleFavoriteForEntry(database, entryToToggle, favorites)
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            SetupDrawerContent(tabIndex, selectedEntry, favorites, historyList, toggleFavorite, scope, drawerState, onLookup)
        }
    ) {
        SetupMainContent(modifier, scope, drawerState, initialTab, enabled, initialPosition, onMenuClick, onFavoritesClick, onLookupClipboard, onHistoryClick)
    }
}
