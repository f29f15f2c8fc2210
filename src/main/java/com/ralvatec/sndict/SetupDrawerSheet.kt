/*
 * Builds the dictionary's modal drawer sheet. The class captures shared mutable state (selected
 * tab, selected entry, favorites, history) and callbacks. Its composable invoke renders a sheet
 * whose content gets those same state holders, so it must be called from within a composition.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Holds drawer state and callbacks and passes them to DrawerSheetContent, so that composable can
 * read and write the shared states directly.
 */
class SetupDrawerSheet(
    private val selectedTab: MutableState<Int>,
    private val selectedEntry: MutableState<DictionaryEntry?>,
    private val favorites: MutableState<List<DictionaryEntry>>,
    private val historyList: MutableState<List<DictionaryEntry>>,
    private val toggleFavoriteForEntry: (DictionaryEntry) -> Unit,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onLookupWord: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The sheet fills 85% of the available width, for example 340 dp of a 400 dp screen.
        ModalDrawerSheet(
            modifier = Modifier.fillMaxWidth(0.85f)
        ) {
            // onLookupWord is passed on as navigateToWord, so picking a word in the drawer runs
            // the caller's lookup.
            DrawerSheetContent(
                selectedTab = selectedTab,
                selectedEntry = selectedEntry,
                favorites = favorites,
                historyList = historyList,
                toggleFavoriteForEntry = toggleFavoriteForEntry,
                navigateToWord = onLookupWord
            )
        }
    }
}
