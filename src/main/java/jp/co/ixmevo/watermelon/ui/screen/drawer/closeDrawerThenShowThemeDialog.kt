package jp.co.ixmevo.watermelon.ui.screen.drawer

import androidx.compose.material.DrawerState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// Closes the drawer, then shows the theme dialog.
internal fun closeDrawerThenShowThemeDialog(
    drawerState: DrawerState,
    showThemeDialog: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    drawerState.close()
    showThemeDialog.value = true
}
