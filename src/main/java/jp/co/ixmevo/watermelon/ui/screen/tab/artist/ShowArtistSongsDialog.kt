/*
 * Invoking it looks up every song by the artist and writes that list into showPlaylistDialog,
 * replacing any earlier value.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.ui.util.MediaUtil

private class ShowArtistSongsDialog(private val artist: Artist, private val showPlaylistDialog: MutableState<List<Song>>) : () -> Unit {
    override fun invoke() { showPlaylistDialog.value = MediaUtil.getAllArtistSongs(artist) }
}
