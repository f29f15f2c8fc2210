/*
 * Suspends until the given navigation drawer state has finished closing.
 */
package com.ralvatec.sndict

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawerState: DrawerState) {
	drawerState.close()
}
