/*
 * Navigates to the detail screen for one album. The destination is built as the detail route, a
 * slash, then the album's id.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute

internal class AlbumScreenOpenAlbum(
    private val navController: NavController,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("${NavRoute.AlbumDetail}/${album.id}")
    }
}
