package com.ralvatec.sndict

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadFavoritesAndHistory(
    database: DictionaryDatabase,
    favoritesState: MutableState<List<DictionaryEntry>>,
    historyListState: MutableState<List<DictionaryEntry>>,
) {
    // Load bookmarks and the full history list, then publish both on the main thread.
    val loadedFavorites = database.getAllFavorites()
    val allHistory = database.getAllHistory()
    // Both reads finish before either state changes, so the screen never shows new favorites
    // beside stale history.
    withContext(Dispatchers.Main) {
        favoritesState.value = loadedFavorites
        historyListState.value = allHistory
    }
}
