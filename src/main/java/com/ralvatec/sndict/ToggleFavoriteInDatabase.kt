/*
 * Flips a word's favorite status in the database, then reloads every favorite and publishes that
 * list to the Compose state.
 */
package com.ralvatec.sndict

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleFavoriteInDatabase(
    database: DictionaryDatabase,
    entryToToggle: DictionaryEntry,
    favorites: MutableState<List<DictionaryEntry>>,
) {
    if (database.isFavorite(entryToToggle.word)) {
        database.removeFavorite(entryToToggle.word)
    } else {
        database.addFavorite(entryToToggle)
    }
    // Reloads the full list from the database instead of editing the in-memory list.
    val allFavorites = database.getAllFavorites()
    // Writes the Compose state on the main dispatcher.
    withContext(Dispatchers.Main) {
        applyFavoritesUpdate(allFavorites, favorites)
    }
}
