/*
 * Supplies a playlist's items on demand; items is read on each call, not at construction.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal class PlaylistItemsGetter(
    private val playlist: Playlist
) : () -> List<Song> {
    override fun invoke(): List<Song> =
        playlist.items
}
