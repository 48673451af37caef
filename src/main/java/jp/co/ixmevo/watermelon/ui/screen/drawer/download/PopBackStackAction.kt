/*
 * A no-argument callback that pops the navigation back stack and does nothing when the controller
 * is null.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.navigation.NavController

internal class PopBackStackAction(
    private val navController: NavController?,
) : () -> Unit {
    override fun invoke() {
        navController?.popBackStack()
    }
}
