package jp.co.ixmevo.watermelon.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import jp.co.ixmevo.watermelon.ui.screen.drawer.about.AboutScreen
import jp.co.ixmevo.watermelon.ui.screen.drawer.about.valvoTia.PoweredByValvoTiaScreen

/**
 * Adds the About and PoweredByValvoTia destinations to whatever graph invokes it. Both screens
 * navigate through the host's navController.
 */
class AboutGraphBuilder(
    private val navController: NavHostController,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        navGraphBuilder.composable(
            route = NavRoute.About
        ) {
            AboutScreen(navController)
        }
        navGraphBuilder.composable(
            route = NavRoute.PoweredByValvoTia
        ) {
            PoweredByValvoTiaScreen(navController)
        }
    }
}
