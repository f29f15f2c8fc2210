/*
 * Renders one row of a lazy dictionary list: the row is highlighted when it matches the shared
 * selected entry, and it shows a filled or outlined star based on the shared favorites list. Item
 * reads both MutableState holders, so changes to either recompose the row. Tapping the row writes
 * its entry into selectedEntry. Tapping the star hands the entry to the toggle callback, which
 * owns any change to favorites.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** One row of the dictionary list: selectable word with a favorite toggle. */
class DictionaryItemContent(private val items: List<DictionaryEntry>, private val selectedEntry: MutableState<DictionaryEntry?>, private val favorites: MutableState<List<DictionaryEntry>>, private val toggleFavoriteForEntry: (DictionaryEntry) -> Unit) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    // The index must lie within items, or this throws IndexOutOfBoundsException.
    val entry = items[index]
    // Selection compares word and definition rather than identity, so equal words with different
    // definitions are separate rows; a null selection highlights nothing.
    val isSelected = selectedEntry.value?.word == entry.word && selectedEntry.value?.definition == entry.definition
    // The favorite match ignores case and definition: if favorites holds "Apple", a row for
    // "apple" shows the filled star.
    val isFavorite = favorites.value.any { it.word.lowercase() == entry.word.lowercase() }
    val containerColor =
      if (isSelected) {
        MaterialTheme.colorScheme.primaryContainer
      } else {
        MaterialTheme.colorScheme.surface
      }
    // Keyed on the entry, so the click lambda is rebuilt only when this row shows a different
    // entry.
    val onSelect = remember(entry) {
      { selectedEntry.value = entry }
    }
    Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect), color = containerColor) {
      Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(text = entry.word, modifier = Modifier.weight(1F), style = MaterialTheme.typography.bodyLarge)
        val icon: ImageVector
        val description: String
        val iconTint: Color
        if (isFavorite) {
          icon = Icons.Filled.Star
          description = "Favorited"
          iconTint = MaterialTheme.colorScheme.primary
        } else {
          icon = Icons.Filled.StarBorder
          description = "Not favorited"
          iconTint = MaterialTheme.colorScheme.onSurfaceVariant
        }
        // Keyed on both the callback and the entry, so a change in either gives a fresh lambda.
        val onClick = remember(toggleFavoriteForEntry, entry) {
          { toggleFavoriteForEntry(entry) }
        }
        // The star has its own clickable nested in the row's, so a tap on it toggles the favorite
        // instead of selecting the row.
        Icon(imageVector = icon, contentDescription = description, modifier = Modifier.size(20.dp).clickable(onClick = onClick), tint = iconTint)
      }
    }
    HorizontalDivider()
  }
}
