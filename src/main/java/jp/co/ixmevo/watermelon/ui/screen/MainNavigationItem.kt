/*
 * Defines the bottom-bar tabs, each pairing a NavRoute graph to navigate to with a drawable icon
 * and a string label resource; MainBottomBarNotifier passes these values to its collectors.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute

enum class MainNavigationItem(val route: NavRoute, @DrawableRes val icon: Int, @StringRes val label: Int) {
    Album(NavRoute.AlbumGraph, R.drawable.menu_album, R.string.album),
    Artist(NavRoute.ArtistGraph, R.drawable.menu_artist, R.string.artist),
    Song(NavRoute.SongGraph, R.drawable.menu_song, R.string.song),
    Playlist(NavRoute.PlaylistGraph, R.drawable.menu_playlist, R.string.playlist),
    Movie(NavRoute.MovieGraph, R.drawable.menu_movie_mode, R.string.movie_list),
}
