/*
 * Renders one row of a lazy song list by looking the song up in items at index. The row gets a
 * translucent white background when its id matches the currently playing song, and a faint divider
 * follows it. The click action uses the same index but reads from songs, so the two lists need
 * matching order for the tapped row to play.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

class SongListItemContent(
    private val items: List<Song>,
    private val playbackState: PlaybackState,
    private val isVariousArtists: Boolean,
    private val playbackReactor: PlaybackReactor,
    private val songs: List<Song>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must fall within items; an out-of-range index throws.
        val song = items[index]
        Box(
            modifier = Modifier.background(
                color = if (song.id == playbackState.music.current?.id) Color.White.copy(alpha = 0.6f) else Color.Transparent
            )
        ) {
            SongListItem(
                song,
                isVariousArtists,
                song.id == playbackState.music.current?.id,
                SongClickAction(index, playbackReactor, songs)
            )
        }
        TabRowDefaults.Divider(
            color = Color.White.copy(alpha = 0.2f)
        )
    }
}
