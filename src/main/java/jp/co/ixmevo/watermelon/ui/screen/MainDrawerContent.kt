/*
 * Holds the scaffold state so the drawer screen can be rendered later, bound to the same drawer
 * state the scaffold opens and closes.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import jp.co.ixmevo.watermelon.ui.screen.drawer.DrawerScreen

internal class MainDrawerContent constructor(
    private val scaffoldState: ScaffoldState
) {
    @Composable
    operator fun ColumnScope.invoke() {
        DrawerScreen(
            modifier = Modifier.statusBarsPadding(),
            scaffoldState.drawerState
        )
    }
}
