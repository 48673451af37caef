/*
 * Handles a download-completed notification for a movie by first making the movie section current
 * and then starting the player activity for the downloaded item. The section check reads the
 * parent route of the current back stack entry. The graph switch is skipped when the user is
 * already inside the movie section, but the player is launched in every case.
 */
package jp.co.ixmevo.watermelon.ui.screen

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination

import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.navigation.navigate
import jp.co.ixmevo.watermelon.ui.screen.player.MoviePlayerActivity

import kotlinx.coroutines.flow.FlowCollector

internal class DownloadCompletedForMovieCollector(
    private val navController: NavController,
    private val context: Context,
    private val navBackStackEntry: State<NavBackStackEntry?>
) : FlowCollector<NotificationCenter.Notification.DownloadCompletedForMovie> {
    override suspend fun emit(value: NotificationCenter.Notification.DownloadCompletedForMovie) {
        // If the entry, destination or parent is null, the result is null and is treated as
        // outside the movie section.
        val parentNavRoute = navBackStackEntry.value?.destination?.parent?.route
        if (parentNavRoute != MainNavigationItem.Movie.route.name) {
            navController.navigate(NavRoute.MovieGraph) {
                // Saving state while popping to the start destination, plus restoreState, lets the
                // previous section come back intact later; launchSingleTop prevents stacking a
                // second movie graph.
                navController.graph.findStartDestination().id.let { popUpTo(it) { saveState = true } }
                launchSingleTop = true
                restoreState = true
            }
        }
        // Playback opens as a separate activity rather than a nav destination, and the id travels
        // under the "EXTRA_ID_KEY" extra, so that key string must stay in step with the receiving
        // side.
        context.startActivity(
            Intent(context, MoviePlayerActivity::class.java)
                .putExtra("EXTRA_ID_KEY", value.registeredId)
        )
    }
}
