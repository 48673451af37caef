/*
 * Stores the bottom bar's visibility flag and controller so the bar can be rendered later by
 * invoking this object as a composable slot.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

internal class MainBottomBarContent constructor(
    private val showBottomBar: Boolean,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
        MainBottomBar(
            showBottomBar,
            navController
        )
    }
}
