/*
 * Adds or removes an entry's favorite mark in the database on the IO dispatcher, reloads the whole
 * favorites list, and then publishes it on the main dispatcher. The favorite flag changes only
 * when the entry matches the word being shown.
 */
package com.ralvatec.sndict

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toggleFavoriteForEntry(
    database: DictionaryDatabase,
    entryToToggle: DictionaryEntry,
    favorites: MutableState<List<DictionaryEntry>>,
    currentWord: MutableState<String>,
    isFavorite: MutableState<Boolean>
) = withContext(Dispatchers.IO) {
    // Reading the state before the change picks the branch and also gives the new flag value,
    // which is its opposite.
    val wasFavorite = database.isFavorite(entryToToggle.word)
    if (wasFavorite) {
        database.removeFavorite(entryToToggle.word)
    } else {
        database.addFavorite(entryToToggle)
    }
    val updatedFavorites = database.getAllFavorites()
    // UI state is updated on the main thread
    withContext(Dispatchers.Main) {
        favorites.value = updatedFavorites
        // Case-insensitive match, so toggling "Apple" while "apple" is shown updates the flag;
        // other words leave it alone.
        if (entryToToggle.word.lowercase() == currentWord.value.lowercase()) {
            isFavorite.value = !wasFavorite
        }
    }
}
