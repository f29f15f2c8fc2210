/*
 * A function object that, when invoked, stores its fixed list entry into the selected-entry state.
 */
package com.ralvatec.sndict

import androidx.compose.runtime.MutableState

private class SelectEntryAction(
    private val listEntry: DictionaryEntry,
    private val selectedEntryState: MutableState<DictionaryEntry?>,
) : () -> Unit {
    override fun invoke() {
        selectedEntryState.value = listEntry
    }
}
