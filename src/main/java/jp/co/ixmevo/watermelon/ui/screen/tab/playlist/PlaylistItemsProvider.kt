/*
 * Supplies a playlist's songs on demand: each call returns playlist.items as they are at that
 * moment, not at construction.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

/* compiled from: PlaylistScreen.kt */
internal class PlaylistItemsProvider(private val playlist: Playlist) : () -> List<Song> {

    override fun invoke(): List<Song> {
        return playlist.items
    }
}
