/*
 * Renders one row of the song list from the song at the given index. The row is marked selected
 * when the song's id equals the id of the currently playing music. A click hands the song, the
 * shared song list state and the playback reactor to SongScreenContentItemClick. One extra action,
 * labelled with the playlist_add string, gets the song and the playlist dialog's visibility state
 * through SongScreenContentAddToPlaylist.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

@Composable
fun LazyItemScope.SongListItemContent(
    index: Int,
    items: List<Song>,
    playbackState: PlaybackState,
    playbackReactor: PlaybackReactor,
    songs: MutableState<List<Song>>,
    showPlaylistDialog: MutableState<Boolean>
) {
    // items[index] throws when index lies outside items, so callers must pass an index within the
    // list.
    items[index].let {
        ListItem(
            item = it,
            selected = it.id == playbackState.music.current?.id,
            onClick = SongScreenContentItemClick(
                playbackReactor = playbackReactor,
                songs = songs,
                song = it
            ),
            extraItems = listOf(stringResource(R.string.playlist_add) to SongScreenContentAddToPlaylist(
                song = it,
                show = showPlaylistDialog
            ))
        )
    }
}
