/*
 * Registers the bottom-bar tab destinations on a NavGraphBuilder. List screens go through
 * composable with a NavRoute, and detail screens go through detail, which adds an id path argument
 * and passes it to the screen. List screens receive both the drawer and bottom-sheet states, while
 * detail screens receive only the bottom sheet. Song and Movie are classes implementing
 * (NavGraphBuilder) -> Unit, so they can be passed wherever a graph-building function is expected
 * and carry their states with them.
 */
package jp.co.ixmevo.watermelon.ui.navigation

import androidx.compose.material.BottomSheetState
import androidx.compose.material.DrawerState
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.google.accompanist.navigation.animation.composable as animatedComposable
import jp.co.ixmevo.watermelon.ui.screen.tab.album.AlbumDetailScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.album.AlbumScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.artist.ArtistDetailScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.artist.ArtistScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.movie.MovieScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.playlist.PlaylistDetailScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.playlist.PlaylistEditScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.playlist.PlaylistScreen
import jp.co.ixmevo.watermelon.ui.screen.tab.song.SongScreen

/**
 * The destinations of the bottom bar's tabs. A detail route carries the item's id as "<route>/{id}",
 * the form the screens navigate with.
 */
private fun NavGraphBuilder.detail(route: NavRoute, content: @androidx.compose.runtime.Composable (String) -> Unit) {
    // The route text comes from NavRoute's string form. The id is read with !!, so entering
    // without the path segment throws; navigating to "<route>/42" hands the content "42".
    animatedComposable(
        route = "$route/{id}",
        arguments = listOf(navArgument("id") { type = NavType.StringType }),
    ) { entry ->
        content(entry.arguments?.getString("id")!!)
    }
}

fun NavGraphBuilder.Album(navController: NavController, bottomSheetState: BottomSheetState, drawerState: DrawerState) {
    composable(NavRoute.Album) {
        AlbumScreen(navController = navController, drawerState = drawerState, bottomSheetState = bottomSheetState)
    }
}

fun NavGraphBuilder.AlbumDetail(navController: NavController, bottomSheetState: BottomSheetState) {
    detail(NavRoute.AlbumDetail) { id ->
        AlbumDetailScreen(albumId = id, navController = navController, bottomSheetState = bottomSheetState)
    }
}

fun NavGraphBuilder.Artist(navController: NavController, bottomSheetState: BottomSheetState, drawerState: DrawerState) {
    composable(NavRoute.Artist) {
        ArtistScreen(navController = navController, drawerState = drawerState, bottomSheetState = bottomSheetState)
    }
}

fun NavGraphBuilder.ArtistDetail(navController: NavController, bottomSheetState: BottomSheetState) {
    detail(NavRoute.ArtistDetail) { id ->
        ArtistDetailScreen(artistId = id, navController = navController, bottomSheetState = bottomSheetState)
    }
}

/** The playlist list and its editor, which the list's menu opens. */
fun NavGraphBuilder.Playlist(navController: NavController, bottomSheetState: BottomSheetState, drawerState: DrawerState) {
    composable(NavRoute.Playlist) {
        PlaylistScreen(navController = navController, drawerState = drawerState, bottomSheetState = bottomSheetState)
    }
    // The editor is registered inside Playlist, so a graph built without Playlist has no editor
    // route either.
    detail(NavRoute.PlaylistEdit) { id ->
        PlaylistEditScreen(playlistId = id, navController = navController)
    }
}

fun NavGraphBuilder.PlaylistDetail(navController: NavController, bottomSheetState: BottomSheetState) {
    detail(NavRoute.PlaylistDetail) { id ->
        PlaylistDetailScreen(playlistId = id, navController = navController, bottomSheetState = bottomSheetState)
    }
}

/**
 * The states are fixed at construction, so a different DrawerState or BottomSheetState needs a new
 * builder instance.
 */
class SongGraphBuilder(
    private val drawerState: DrawerState,
    private val bottomSheetState: BottomSheetState,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        navGraphBuilder.composable(NavRoute.Song) {
            SongScreen(drawerState = drawerState, bottomSheetState = bottomSheetState)
        }
    }
}

class MovieGraphBuilder(
    private val drawerState: DrawerState,
    private val bottomSheetState: BottomSheetState,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        navGraphBuilder.composable(NavRoute.Movie) {
            MovieScreen(drawerState = drawerState, bottomSheetState = bottomSheetState)
        }
    }
}
