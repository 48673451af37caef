/*
 * Navigates to the edit screen of one playlist.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.navigation.NavController

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute

/* compiled from: PlaylistScreen.kt */
internal class NavigateToPlaylistEditAction(
    private val navController: NavController,
    private val playlist: Playlist,
) : () -> Unit {

    override fun invoke() {
        // The route is the PlaylistEdit route, a slash, then the playlist's id; for an id of 7 it
        // ends in "/7".
        navController.navigate("${NavRoute.PlaylistEdit}/${playlist.id}")
    }
}
