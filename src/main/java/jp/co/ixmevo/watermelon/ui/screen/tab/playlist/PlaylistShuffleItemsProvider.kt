/*
 * Supplies a playlist's songs for shuffle play. Like PlaylistItemsProvider, it returns
 * playlist.items when invoked and does not reorder them here.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

/* compiled from: PlaylistScreen.kt */
internal class PlaylistShuffleItemsProvider(private val playlist: Playlist) : () -> List<Song> {

    override fun invoke(): List<Song> {
        return playlist.items
    }
}
