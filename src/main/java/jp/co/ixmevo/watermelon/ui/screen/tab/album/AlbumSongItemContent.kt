/*
 * Draws one row of an album's song list in a lazy item scope: the song is looked up by index,
 * highlighted when its id equals the current song's id, and followed by a divider.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

private class AlbumSongItemContent(
    private val items: List<Song>,
    private val showArtist: Boolean,
    private val current: Song?,
    private val onClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val song = items[index]
            // When current is null the right side is null, so the row is highlighted only if the
            // song's own id is null too.
            val isSelected = song.id == current?.id
            // Keyed on onClick and index, so the same IndexClickAction is reused between
            // recompositions until either one changes.
            val onItemClick = remember(onClick, index) { IndexClickAction(onClick, index) }
            AlbumSongListItem(
                song = song,
                showArtist = showArtist,
                highlighted = isSelected,
                onClick = onItemClick
            )
            Divider()
        }
    }
}
