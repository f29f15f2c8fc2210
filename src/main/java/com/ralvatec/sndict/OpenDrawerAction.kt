package com.ralvatec.sndict

import androidx.compose.material3.DrawerState

// Coroutine body that opens the navigation drawer
class OpenDrawerAction(
    private val drawerState: DrawerState
) {
    /**
     * Suspends until the open animation finishes, so call it from a coroutine.
     */
    suspend operator fun invoke() {
        drawerState.open()
    }
}
