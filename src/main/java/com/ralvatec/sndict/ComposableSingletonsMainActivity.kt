/*
 * Keeps one prebuilt composable lambda per item for the main screen. The items are button texts
 * for look up, remove, WordNet download, copied-word lookup and returning to the previous app,
 * plus a menu icon. Because each instance is made once, callers pass the same lambda on every
 * composition.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsMainActivity {
    internal val lookUpLabel: @Composable RowScope.() -> Unit = {
        Text("Look up")
    }

    internal val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Menu, contentDescription = "Open favorites")
    }

    /**
     * Reads the error colour and the bodySmall style from MaterialTheme when it composes, so it
     * follows whichever theme encloses it.
     */
    internal val removeLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Remove",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * The size and word count are fixed text written into the label, not values measured at
     * runtime.
     */
    internal val downloadWordNetLabel: @Composable RowScope.() -> Unit = {
        Text("Download WordNet Dictionary (65MB, ~120K words)")
    }

    internal val lookupCopiedWordLabel: @Composable RowScope.() -> Unit = {
        Text("Lookup Copied Word")
    }

    internal val backToPreviousAppLabel: @Composable RowScope.() -> Unit = {
        Text("Back to Previous App")
    }
}
