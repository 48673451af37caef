/*
 * Handles a download-completed notification for an album by moving to the album section and then
 * opening the downloaded item's detail screen. The parent graph of the current back stack entry
 * tells which section is showing. The graph switch happens only when that section is not the album
 * one, but the detail route is pushed every time.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination

import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.navigation.navigate

import kotlinx.coroutines.flow.FlowCollector

internal class DownloadCompletedForAlbumCollector(
    private val navController: NavController,
    private val navBackStackEntry: State<NavBackStackEntry?>
) : FlowCollector<NotificationCenter.Notification.DownloadCompletedForAlbum> {
    override suspend fun emit(value: NotificationCenter.Notification.DownloadCompletedForAlbum) {
        // A null entry, destination or parent gives null here, which counts as being outside the
        // album section.
        val parentNavRoute = navBackStackEntry.value?.destination?.parent?.route
        if (parentNavRoute != MainNavigationItem.Album.route.name) {
            navController.navigate(NavRoute.AlbumGraph) {
                // Popping to the start destination with saveState keeps the old section's stack
                // restorable, while launchSingleTop and restoreState avoid a duplicate album graph
                // and bring back its saved stack.
                navController.graph.findStartDestination().id.let { popUpTo(it) { saveState = true } }
                launchSingleTop = true
                restoreState = true
            }
        }
        // For registeredId 42, the route is the AlbumDetail route text followed by "/42", pushed
        // on top of the album graph.
        navController.navigate("${NavRoute.AlbumDetail}/${value.registeredId}")
    }
}
