/*
 * A function object that binds one entry to a toggle callback, so invoking it toggles that entry.
 */
package com.ralvatec.sndict

private class ToggleFavoriteAction(
    private val toggleFavoriteForEntry: (DictionaryEntry) -> Unit,
    private val listEntry: DictionaryEntry,
) : () -> Unit {
    override fun invoke() {
        toggleFavoriteForEntry(listEntry)
    }
}
