/*
 * Fills a lazy list with a leading new-playlist row, then one selectable row per playlist, and can
 * be passed wherever a LazyListScope lambda is expected.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState

@Suppress("UseDataClass")
private class PlaylistListContent(
    private val mediaState: MediaState,
    private val showInputDialog: MutableState<Boolean>,
    private val onSelected: (Playlist) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // Tapping this row only sets the shared flag to true; whatever observes
            // showInputDialog decides what appears.
            NewPlaylistCell({ showInputDialog.value = true })
        }
        // Only playlists the user may edit are offered as targets
        lazyColumn.items(mediaState.playlists.filter { it.canEdit }) { playlist ->
            PlaylistCell(playlist, onSelected)
        }
    }
}
