/*
 * Two overloads of a drawer composable draw the same layout: a two-tab header over a split pane
 * with a lazy list of entries on the left and the selected entry's details on the right. Both read
 * and write MutableState holders owned by the caller. Tab index 0 shows favorites and any other
 * value shows history, and choosing a tab also clears the selected entry. They differ in how a
 * row's favorite status is matched (word and definition in the first, word only in the second), in
 * the row widget and icon, and in the details button: the first hands the word to navigateToWord,
 * the second closes the drawer in a coroutine and calls onLookupWord.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drawer sheet content: a Favorites/History tab bar, the list of entries of the selected tab
 * and the details of the selected entry.
 */
@Composable
internal fun ColumnScope.DrawerSheetContent(
    selectedTab: MutableState<Int>,
    selectedEntry: MutableState<DictionaryEntry?>,
    favorites: MutableState<List<DictionaryEntry>>,
    historyList: MutableState<List<DictionaryEntry>>,
    toggleFavoriteForEntry: (DictionaryEntry) -> Unit,
    navigateToWord: (String) -> Unit,
) {
    // Each tab Box gets weight 1f, so the two tabs split the full row width equally.
    Row(modifier = Modifier.fillMaxWidth()) {
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .clickable {
                        // The selection is cleared on every tab tap, even on the tab already
                        // shown, so the details pane never shows an entry from the list that is
                        // not displayed.
                        selectedTab.value = 0
                        selectedEntry.value = null
                    }.background(
                        color =
                            if (selectedTab.value == 0) {
                                // Modifier order matters here: clickable and background come
                                // before padding, so the whole padded 16 dp area is both tappable
                                // and tinted.
                                MaterialTheme.colorScheme.primaryContainer
                            } else {
                                MaterialTheme.colorScheme.surface
                            },
                    ).padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The text colour is paired with the tab background: onPrimaryContainer on the
            // highlighted tab, onSurfaceVariant otherwise.
            Text(
                text = "Favorites",
                style = MaterialTheme.typography.titleMedium,
                color =
                    if (selectedTab.value == 0) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
            )
        }
        // Same as the Favorites tab, but it sets and tests index 1.
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .clickable {
                        selectedTab.value = 1
                        selectedEntry.value = null
                    }.background(
                        color =
                            if (selectedTab.value == 1) {
                                MaterialTheme.colorScheme.primaryContainer
                            } else {
                                MaterialTheme.colorScheme.surface
                            },
                    ).padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "History",
                style = MaterialTheme.typography.titleMedium,
                color =
                    if (selectedTab.value == 1) {
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
            )
        }
    }
    HorizontalDivider()
    // Only 0 selects favorites, so any other index falls back to history. For example, a value of
    // 2 would show history while neither tab is highlighted.
    val list =
        if (selectedTab.value == 0) {
            favorites.value
        } else {
            historyList.value
        }
    // The message is chosen by the same index test as the list, so it always matches the list
    // shown.
    val emptyMessage = if (selectedTab.value == 0) "No favorites yet" else "No history yet"
    // When the list is empty the details pane is not composed at all, so a still-selected entry
    // stays in state but is not shown.
    if (list.isEmpty()) {
        Text(
            text = emptyMessage,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(16.dp),
        )
    } else {
        // The weights 0.4 and 0.6 give the list 40% and the details 60% of the row width.
        Row(modifier = Modifier.fillMaxSize()) {
            LazyColumn(
                modifier = Modifier.weight(0.4f).fillMaxHeight(),
            ) {
                // No key is passed, so rows are identified by their position in the list rather
                // than by entry.
                items(list) { entry ->
                    val isFavorite =
                        favorites.value.any {
                            it.word == entry.word &&
                                it.definition == entry.definition
                        }
                    ListItem(
                        headlineContent = {
                            Text(
                                text = entry.word,
                                style = MaterialTheme.typography.titleSmall,
                            )
                        },
                        supportingContent = {
                            Text(
                                text = entry.definition,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                        trailingContent = {
                            IconButton(onClick = { toggleFavoriteForEntry(entry) }) {
                                // isFavorite is read from favorites.value during composition, so
                                // the icon only flips after that state is reassigned. It is not
                                // updated by toggleFavoriteForEntry itself.
                                Icon(
                                    imageVector =
                                        if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                                    contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                                )
                            }
                        },
                        modifier =
                            Modifier
                                .clickable { selectedEntry.value = entry }
                                .background(
                                    color =
                                        if (selectedEntry.value == entry) {
                                            // The highlight uses == on DictionaryEntry. If the
                                            // same equal entry appears twice in a list, both rows
                                            // are highlighted.
                                            MaterialTheme.colorScheme.primaryContainer
                                        } else {
                                            MaterialTheme.colorScheme.surface
                                        },
                                ),
                    )
                }
            }
            // The details pane reads selectedEntry.value directly, so tapping a row recomposes it
            // with that entry.
            Column(
                modifier = Modifier.weight(0.6f).fillMaxHeight().padding(12.dp),
            ) {
                // The null check guards the !! reads that follow, which all read the same state
                // during this composition.
                if (selectedEntry.value != null) {
                    Text(
                        text = selectedEntry.value!!.word,
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    // partOfSpeech is optional. Its spacer sits inside the check, so an entry
                    // without it leaves no extra gap above the definition.
                    if (selectedEntry.value!!.partOfSpeech != null) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = selectedEntry.value!!.partOfSpeech!!,
                            style = MaterialTheme.typography.bodyMedium,
                            fontStyle = FontStyle.Italic,
                            color = MaterialTheme.colorScheme.secondary,
                        )
                    }
                    // The spacing under the word or part of speech is the same 12 dp in both
                    // cases.
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = selectedEntry.value!!.definition,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The lambda reads selectedEntry.value when clicked, not when composed, so it
                    // passes whichever entry is selected at tap time.
                    OutlinedButton(
                        onClick = { navigateToWord(selectedEntry.value!!.word) },
                    ) {
                        Text(text = "Open word")
                    }
                } else {
                    // Shown while the list is non-empty but nothing is selected, including right
                    // after a tab switch.
                    Text(
                        text = "Select a word to see its definition",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * This overload takes scope and drawerState only for the Look up button. Its tab, list and details
 * logic otherwise follows the first overload.
 */
@Composable
internal fun ColumnScope.DrawerSheetContent(
    selectedTabState: MutableState<Int>,
    selectedEntryState: MutableState<DictionaryEntry?>,
    favoritesState: MutableState<List<DictionaryEntry>>,
    historyListState: MutableState<List<DictionaryEntry>>,
    toggleFavoriteForEntry: (DictionaryEntry) -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    onLookupWord: (String) -> Unit,
) {
                // This tab header works the same way: weight 1f each, selection cleared on tap,
                // and padding applied inside the clickable, tinted area.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                // Setting the tab and clearing the selection together keeps the
                                // details pane from showing an entry from the hidden list.
                                selectedTabState.value = 0
                                selectedEntryState.value = null
                            }
                            .background(
                                if (selectedTabState.value == 0)
                                    MaterialTheme.colorScheme.primaryContainer
                                else
                                    MaterialTheme.colorScheme.surface
                            )
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "Favorites",
                            color = if (selectedTabState.value == 0)
                                MaterialTheme.colorScheme.onPrimaryContainer
                            else
                                MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    // This is the History tab, tied to index 1.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                selectedTabState.value = 1
                                selectedEntryState.value = null
                            }
                            .background(
                                if (selectedTabState.value == 1)
                                    MaterialTheme.colorScheme.primaryContainer
                                else
                                    MaterialTheme.colorScheme.surface
                            )
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "History",
                            color = if (selectedTabState.value == 1)
                                MaterialTheme.colorScheme.onPrimaryContainer
                            else
                                MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }

                HorizontalDivider()

                // As in the first overload, only index 0 selects favorites and every other index
                // selects history.
                val currentList = if (selectedTabState.value == 0) favoritesState.value else historyListState.value
                val emptyMessage = if (selectedTabState.value == 0) "No favorites yet" else "No history yet"

                // An empty list replaces the whole split pane with a single message.
                if (currentList.isEmpty()) {
                    Text(
                        emptyMessage,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // The list and the details again split the row width 40% to 60%.
                    Row(modifier = Modifier.fillMaxSize()) {
                        LazyColumn(
                            modifier = Modifier
                                .weight(0.4f)
                                .fillMaxHeight()
                        ) {
                            // Favorite status is matched by word, not by object identity, so a
                            // history entry shows a filled star when an entry with the same word is
                            // in favorites. The favorites list is scanned once for each row.
                            items(
                                items = currentList
                            ) { entry ->
                                val isFavorite = favoritesState.value.any { it.word == entry.word }
                                // NavigationDrawerItem draws the selection highlight from its
                                // selected flag, which compares entries with ==, rather than from
                                // a background modifier.
                                NavigationDrawerItem(
                                    label = { Text(entry.word, maxLines = 1) },
                                    selected = selectedEntryState.value == entry,
                                    onClick = { selectedEntryState.value = entry },
                                    badge = {
                                        IconButton(onClick = { toggleFavoriteForEntry(entry) }) {
                                            // The favorite state is shown by a filled or outlined
                                            // star together with a primary or muted tint, so the
                                            // two states differ in both shape and colour.
                                            Icon(
                                                imageVector = if (isFavorite) Icons.Default.Star else Icons.Outlined.Star,
                                                contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
                                                tint = if (isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                                            )
                                        }
                                    }
                                )
                            }
                        }

                        // Arrangement.Top and Alignment.Start pin the details to the top-left
                        // corner of the pane.
                        Column(
                            modifier = Modifier
                                .weight(0.6f)
                                .fillMaxHeight()
                                .padding(12.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The null check guards the !! reads below.
                            if (selectedEntryState.value != null) {
                                Text(
                                    text = selectedEntryState.value!!.word,
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.titleLarge
                                )
                                // The part of speech and its 4 dp spacer appear only when
                                // partOfSpeech is non-null.
                                if (selectedEntryState.value!!.partOfSpeech != null) {
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = selectedEntryState.value!!.partOfSpeech!!,
                                        color = MaterialTheme.colorScheme.secondary,
                                        fontStyle = FontStyle.Italic,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                                // The gap before the definition is 12 dp, whether or not the part
                                // of speech is shown.
                                Spacer(modifier = Modifier.height(12.dp))
                                Text(
                                    text = selectedEntryState.value!!.definition,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                // launch returns at once without waiting for drawerState.close(),
                                // so onLookupWord runs while the drawer is still closing. The word
                                // is read from state at click time.
                                val onClick: () -> Unit = {
                                    scope.launch { drawerState.close() }
                                    onLookupWord(selectedEntryState.value!!.word)
                                }
                                // The button label differs from the first overload's, but both
                                // pass the selected word to the caller.
                                OutlinedButton(
                                    onClick = onClick,
                                    content = { Text("Look up") }
                                )
                            } else {
                                // This placeholder is shown when the list has entries but none is
                                // selected.
                                Text(
                                    "Select a word to see its definition",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                }
}
