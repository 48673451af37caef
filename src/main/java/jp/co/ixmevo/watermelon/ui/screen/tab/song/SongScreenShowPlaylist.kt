/*
 * Returns a handler that puts the given song into showPlaylistDialog, replacing any song held
 * there before.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

@Suppress("FunctionName")
internal fun SongScreenShowPlaylist(
    song: Song,
    showPlaylistDialog: MutableState<Song?>
): () -> Unit = {
    showPlaylistDialog.value = song
}
