/*
 * Publishes an album's songs into the shared dialog state when invoked, so whatever observes that
 * state receives the full song list.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal class AlbumScreenShowPlaylistDialog(
    private val album: Album,
    private val showPlaylistDialog: MutableState<List<Song>>,
) : () -> Unit {
    override fun invoke() {
        showPlaylistDialog.value = album.songs()
    }
}
