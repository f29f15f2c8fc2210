/*
 * Suspends until the given drawer finishes opening, so it must be called from a coroutine.
 */
package com.ralvatec.sndict

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) = drawerState.open()
