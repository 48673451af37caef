/*
 * Renders one album row for a lazy list: the album at the given index becomes a ListItem whose
 * click action and dropdown entries are action objects built around that album. The constructor
 * holds the album list, navigation controller, dialog flag and playback reactor, so each invoke
 * call needs only an index.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor

internal class AlbumItemContentLambda(
    private val items: List<Album>,
    private val navController: NavController,
    private val showPlaylistDialog: MutableState<Boolean>,
    private val playbackReactor: PlaybackReactor,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this throws.
        val album = items[index]

        ListItem(
            album = album,
            onClick =
                AlbumScreenClickAction(
                    navController = navController,
                    album = album,
                ),
            dropdownMenuItems =
                listOf(
                    stringResource(R.string.playlist_add) to
                        AlbumPlaylistAddAction(
                            album = album,
                            showPlaylistDialog = showPlaylistDialog,
                        ),
                    stringResource(R.string.list_item_menu_all_repeat) to
                        AlbumRepeatAction(
                            album = album,
                            playbackReactor = playbackReactor,
                        ),
                    stringResource(R.string.list_item_menu_all_shuffle) to
                        AlbumShuffleAction(
                            album = album,
                            playbackReactor = playbackReactor,
                        ),
                ),
        )
    }
}
