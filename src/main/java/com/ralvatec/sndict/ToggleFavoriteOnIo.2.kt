package com.ralvatec.sndict

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleFavoriteOnIo(
    database: DictionaryDatabase,
    entryToToggle: DictionaryEntry,
    favorites: MutableState<List<DictionaryEntry>>,
) {
    // Database work runs on IO; the state update still switches back to Main itself.
    withContext(Dispatchers.IO) {
        toggleFavoriteInDatabase(
            database = database,
            entryToToggle = entryToToggle,
            favorites = favorites,
        )
    }
}
