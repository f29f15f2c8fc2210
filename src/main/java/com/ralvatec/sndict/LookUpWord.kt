package com.ralvatec.sndict

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun lookUpWord(
    database: DictionaryDatabase,
    currentWordState: MutableState<String>,
    isLoadingOnlineState: MutableState<Boolean>,
    onlineLookupFailedState: MutableState<Boolean>,
    entryState: MutableState<DictionaryEntry?>,
    suggestionsState: MutableState<List<String>>,
    exampleSentenceState: MutableState<String?>,
    isFavoriteState: MutableState<Boolean>,
    historyListState: MutableState<List<DictionaryEntry>>,
    isLoadingState: MutableState<Boolean>,
) {
    // Favorite status is read before the lookup and published with the other results at the end.
    val isFav = database.isFavorite(getCurrentWord(currentWordState))

    var entry = database.lookupWord(getCurrentWord(currentWordState))

    // If not found locally, try online lookup
    if (entry == null) {
        // Raise the online flag on the main thread before the slower network call so the UI can
        // show it.
        withContext(Dispatchers.Main) { setIsLoadingOnline(isLoadingOnlineState, true) }
        entry = database.lookupWordOnline(getCurrentWord(currentWordState))
        if (entry == null) {
            withContext(Dispatchers.Main) { setOnlineLookupFailed(onlineLookupFailedState, true) }
        }
    }

    // Add to history (preserving the searched word)
    if (entry != null) {
        database.addToHistory(entry.copy(word = getCurrentWord(currentWordState)))
    }

    // Get suggestions (the entry's own if found, otherwise similar words)
    val sugs = if (entry == null) {
        database.findSimilarWords(getCurrentWord(currentWordState), limit = 10)
    } else {
        entry.suggestions
    }

    // Try to get an example sentence from Tatoeba
    val example = database.lookupTatoeba(getCurrentWord(currentWordState))

    // Read after addToHistory so the published list includes this lookup.
    val currentHistory = database.getAllHistory()
    withContext(Dispatchers.Main) {
        setEntry(entryState, entry)
        setSuggestions(suggestionsState, sugs)
        setExampleSentence(exampleSentenceState, example)
        setIsFavorite(isFavoriteState, isFav)
        setHistoryList(historyListState, currentHistory)
        // Both loading flags are cleared together with the results, whether or not an entry was
        // found.
        setIsLoading(isLoadingState, false)
        setIsLoadingOnline(isLoadingOnlineState, false)
    }
}
