/*
 * Wraps song reordering as an (Int, Int) -> Unit callback that sends the source and target
 * positions to the media reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor

/**
 * プレイリスト内の曲を from から to へ並び替えるlambda。
 */
class ReorderSongsHandler(
    private val reactor: MediaReactor?,
    private val playlistState: MutableState<Playlist>
) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) {
        // The playlist is read from state when the callback runs; with a null reactor no reorder
        // action is submitted.
        reactor?.submit(MediaAction.ReorderSongsOfPlaylist(playlistState.value, from, to))
    }
}
