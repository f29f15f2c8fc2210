/*
 * Keeps one prebuilt composable lambda per item for the dictionary screen. The items are button
 * texts for looking up a word here or online, for going to the previous word and for going back to
 * the document, plus a menu icon.
 */
package com.ralvatec.sndict

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsDictionaryActivity {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so labels like this
     * drop straight in.
     */
    internal val lookUpLabel: @Composable RowScope.() -> Unit = {
        Text("Look up")
    }

    internal val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Menu, contentDescription = "Open favorites")
    }

    internal val lookUpOnlineLabel: @Composable RowScope.() -> Unit = {
        Text("Look up online")
    }

    internal val previousWordLabel: @Composable RowScope.() -> Unit = {
        Text("Previous Word")
    }

    internal val backToDocumentLabel: @Composable RowScope.() -> Unit = {
        Text("Back to Document")
    }
}
