/*
 * Resolves the word in currentWordState by trying the local database first and falling back to an
 * online lookup. It then records a found entry in history, gathers suggestions and an example
 * sentence, and publishes every result to the Compose states in one main-thread block. Only the
 * online-loading and failure flags are updated earlier, and only isLoadingState is cleared without
 * ever being set here.
 */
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
    // Favorite status is read before the lookup, so it reflects the word as typed, whether or not
    // an entry is found.
    val isFav = database.isFavorite(currentWordState.value)

    var entry = database.lookupWord(currentWordState.value)

    // If not found locally, try online lookup
    if (entry == null) {
        withContext(Dispatchers.Main) { isLoadingOnlineState.value = true }
        entry = database.lookupWordOnline(currentWordState.value)
        if (entry == null) {
            // This flag is only ever set here, never reset, so clearing it is left to the caller.
            withContext(Dispatchers.Main) { onlineLookupFailedState.value = true }
        }
    }

    // Add to history (preserving the searched word)
    if (entry != null) {
        // The history copy's word is replaced with the typed word, so history shows what was
        // searched rather than the entry's own headword.
        database.addToHistory(entry.copy(word = currentWordState.value))
    }

    // Get suggestions (the entry's own if found, otherwise similar words)
    val sugs = if (entry == null) {
        database.findSimilarWords(currentWordState.value, limit = 10)
    } else {
        entry.suggestions
    }

    // Try to get an example sentence from Tatoeba
    val example = database.lookupTatoeba(currentWordState.value)

    // History is re-read after addToHistory, so the published list includes the entry just added.
    val currentHistory = database.getAllHistory()
    withContext(Dispatchers.Main) {
        entryState.value = entry
        suggestionsState.value = sugs
        exampleSentenceState.value = example
        isFavoriteState.value = isFav
        historyListState.value = currentHistory
        isLoadingState.value = false
        // This is reset even when no online lookup ran, which is harmless because it is then
        // already false.
        isLoadingOnlineState.value = false
    }
}
