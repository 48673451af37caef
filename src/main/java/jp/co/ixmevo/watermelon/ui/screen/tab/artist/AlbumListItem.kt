/*
 * Renders one album row in an artist's lazy list with a menu of three actions: adding the album to
 * a playlist through shared dialog state, or playing it in repeat-all or shuffle-all mode through
 * the playback reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor

class AlbumListItem(
    private val album: Album,
    private val showPlaylistDialog: MutableState<List<Song>?>,
    private val playbackReactor: PlaybackReactor
) {
    @Composable
    operator fun LazyItemScope.invoke() {

        // Each pair joins a localized label with the action object run for it; labels are resolved
        // during composition, so they follow the current locale.
        ListItemForAlbum(
            album = album,
            listOf(
                stringResource(R.string.playlist_add) to
                        AddAlbumToPlaylist(album, showPlaylistDialog),
                stringResource(R.string.list_item_menu_all_repeat) to
                        AlbumPlayRepeatAll(album, playbackReactor),
                stringResource(R.string.list_item_menu_all_shuffle) to
                        AlbumPlayShuffleAll(album, playbackReactor),
            )
        )

        Divider()
    }
}
