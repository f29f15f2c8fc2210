/*
 * Wraps content in MaterialTheme with its default colors, typography and shapes.
 */
package com.ralvatec.sndict.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun SupernoteDictionaryTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
