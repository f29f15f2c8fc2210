/*
 * Two overloads, told apart by parameter count, run favorite toggling inside the IO dispatcher.
 * The five-argument one also syncs the shown word's flag; the three-argument one passes only the
 * favorites list.
 */
package com.ralvatec.sndict

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs toggleFavoriteForEntry on the IO dispatcher, keeping database access off the caller's thread.
 */
internal suspend fun toggleFavoriteOnIo(
    database: DictionaryDatabase,
    entry: DictionaryEntry,
    isFavorite: MutableState<Boolean>,
    currentWord: MutableState<String>,
    favorites: MutableState<List<DictionaryEntry>>
) = withContext(Dispatchers.IO) {
    // The callee takes favorites first and isFavorite last, so the arguments are reordered here.
    toggleFavoriteForEntry(database, entry, favorites, currentWord, isFavorite)
}

suspend fun toggleFavoriteOnIo(
    database: DictionaryDatabase,
    entryToToggle: DictionaryEntry,
    favorites: MutableState<List<DictionaryEntry>>,
) {
    withContext(Dispatchers.IO) {
        // Named arguments bind each value to the callee's parameter regardless of position.
        toggleFavoriteInDatabase(
            database = database,
            entryToToggle = entryToToggle,
            favorites = favorites,
        )
    }
}
