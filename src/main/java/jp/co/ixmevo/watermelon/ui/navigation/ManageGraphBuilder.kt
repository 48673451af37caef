/*
 * Registers the content management, backup and restore destinations on whatever graph builder
 * invokes it, passing one shared navController to each screen so they can navigate between one
 * another. Because the class is itself a function of NavGraphBuilder, a caller can invoke an
 * instance like a plain lambda when building a NavHost.
 */
package jp.co.ixmevo.watermelon.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import jp.co.ixmevo.watermelon.ui.screen.drawer.contents.ContentManagementScreen
import jp.co.ixmevo.watermelon.ui.screen.drawer.contents.backup.BackupScreen
import jp.co.ixmevo.watermelon.ui.screen.drawer.contents.restore.RestoreScreen

class ManageGraphBuilder(
    private val navController: NavHostController,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        navGraphBuilder.composable(
            route = NavRoute.Manage
        ) {
            ContentManagementScreen(navController)
        }
        navGraphBuilder.composable(
            route = NavRoute.Backup
        ) {
            BackupScreen(controller = navController)
        }
        navGraphBuilder.composable(
            route = NavRoute.Restore
        ) {
            RestoreScreen(navController = navController)
        }
    }
}
