/*
 * Navigates to one artist's detail screen, using a route made of NavRoute.ArtistDetail's text, a
 * slash, then the artist's id.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute

internal class NavigateToArtistDetail(private val navController: NavController, private val artist: Artist) : () -> Unit {
    override fun invoke() { navController.navigate(route = "${NavRoute.ArtistDetail}/${artist.id}") }
}
