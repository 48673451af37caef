/*
 * Puts an album's songs into the shared dialog state when invoked, so any Compose UI reading that
 * state recomposes with them.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.runtime.MutableState

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class AddAlbumToPlaylist(
    private val album: Album,
    private val showPlaylistDialog: MutableState<List<Song>?>
) : () -> Unit {

    override fun invoke() {
        showPlaylistDialog.value = album.songs()
    }
}
