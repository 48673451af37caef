/*
 * Wraps song deletion as an (Int) -> Unit callback that sends the given playlist position to the
 * media reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor

/**
 * 指定した曲を削除するlambda。
 */
class DeleteSongHandler(
    private val reactor: MediaReactor?,
    private val playlistState: MutableState<Playlist>
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The playlist is read from state when the callback runs, so the current playlist is sent;
        // with a null reactor nothing is submitted.
        reactor?.submit(MediaAction.DeleteSongFromPlaylist(playlistState.value, position))
    }
}
