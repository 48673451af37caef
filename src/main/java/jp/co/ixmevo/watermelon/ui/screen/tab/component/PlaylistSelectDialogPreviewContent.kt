/*
 * Renders the playlist selection dialog from a fixed list of playlists for previews, wrapping them
 * in a MediaState and passing empty callbacks.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState

@Suppress("UseDataClass")
internal class PlaylistSelectDialogPreviewContent(
    private val playlists: List<Playlist>,
) {

    @Composable
    operator fun invoke() {
        // Every MediaState field other than playlists keeps its default.
        PlaylistSelectDialogContent(
            null,
            MediaState(
                playlists = playlists,
            ),
            {},
            {},
        )
    }
}
