/*
 * Builds one row of a lazy playlist list: invoke reads the playlist at the given index and passes
 * it to ListItem with callbacks made from the navigation controller, playback reactor,
 * rename-dialog flag and optional media reactor. Play and shuffle get null for a playlist with no
 * items, while open, rename, navigate and delete are always supplied.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor

class PlaylistScreenItemsContent(
    val items: List<Playlist>,
    val playbackReactor: PlaybackReactor,
    val navController: NavController,
    val showRenameDialog: MutableState<Boolean>,
    val mediaReactor: MediaReactor?
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        with(lazyItemScope) {
            // Indexing throws if index is not below items.size, so callers must stay inside the
            // list.
            val playlist = items[index]
            val playFun = if (playlist.items.isNotEmpty()) {
                PlaylistScreenPlayLambda(playbackReactor, playlist)
            } else {
                null
            }
            val playShuffleFun = if (playlist.items.isNotEmpty()) {
                PlaylistScreenPlayAltLambda(playbackReactor, playlist)
            } else {
                null
            }
            ListItem(
                playlist = playlist,
                onClick = PlaylistScreenOpenLambda(navController, playlist),
                onPlay = playFun,
                onPlayShuffle = playShuffleFun,
                onRename = PlaylistScreenRenameLambda(playlist, showRenameDialog),
                onOpen = PlaylistScreenNavigateLambda(navController, playlist),
                onDelete = {
                    mediaReactor?.submit(MediaAction.DeletePlaylist(playlist))
                },
            )
        }
    }
}
