/*
 * Draws one dictionary row for a lazy list, taking the entry by index from a fixed list. The row
 * reads two shared states: the selected entry, which a tap on the row overwrites, and the
 * favorites list, which the star passes to a toggle callback. Each recomposition recomputes the
 * highlight and the star's look from those states.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds the entry list and the shared state, so one instance can draw the row for any index of
 * items.
 */
class ItemsContent(
	private val items: List<DictionaryEntry>,
	private val selectedEntryState: MutableState<DictionaryEntry?>,
	private val favoritesState: MutableState<List<DictionaryEntry>>,
	private val toggleFavoriteForEntry: (DictionaryEntry) -> Unit,
) {
	@Composable
	operator fun invoke(scope: LazyItemScope, item: Int) {
		// An index outside items throws from the list lookup.
		val entry = items[item]
		val selectedEntry = selectedEntryState.value
		// Selection needs both the word and the definition to match, so entries that share a word
		// highlight separately; a null selection matches nothing.
		val isSelected = selectedEntry?.word == entry.word && selectedEntry?.definition == entry.definition
		// For example, an entry "Apple" shows as favorited when favorites holds "apple", even with
		// a different definition.
		val favorites = favoritesState.value
		// Favorites are matched by word, ignoring case.
		val isFavorited =
			favorites.any { it.word.lowercase() == entry.word.lowercase() }
		// Tapping anywhere on the row stores this entry as the selection.
		Surface(
			modifier = Modifier
				.fillMaxWidth()
				.clickable { selectedEntryState.value = entry },
			color = if (isSelected) MaterialTheme.colorScheme.primaryContainer
			else MaterialTheme.colorScheme.surface
		) {
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(12.dp),
				horizontalArrangement = Arrangement.SpaceBetween,
				verticalAlignment = Alignment.CenterVertically
			) {
				Text(
					text = entry.word,
					style = MaterialTheme.typography.bodyLarge,
					modifier = Modifier.weight(1f)
				)
				// The star hands the entry to the toggle callback and leaves any change to
				// favoritesState to that callback.
				Icon(
					modifier = Modifier
						.size(20.dp)
						.clickable { toggleFavoriteForEntry(entry) },
					imageVector = if (isFavorited) Icons.Filled.Star else Icons.Filled.StarBorder,
					contentDescription = if (isFavorited) "Favorited" else "Not favorited",
					tint = if (isFavorited) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
				)
			}
		}
		HorizontalDivider()
	}
}
