/*
 * Swaps in a new favorites list on a Compose state holder so its readers recompose.
 */
package com.ralvatec.sndict

import androidx.compose.runtime.MutableState

fun applyFavoritesUpdate(
    updatedFavorites: List<DictionaryEntry>,
    favorites: MutableState<List<DictionaryEntry>>,
) {
    favorites.value = updatedFavorites
}
