/*
 * Shows the album detail screen with the playback and media states passed to the constructor, a
 * fixed album id of "1" and no ad view model.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable

import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

private class AlbumDetailScreenPreviewContent(
    private val playbackState: PlaybackState,
    private val mediaState: MediaState
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke() {
        // The sheet starts collapsed, and remember keeps this same state object across
        // recompositions instead of resetting it.
        val state = rememberBottomSheetState(BottomSheetValue.Collapsed)
        AlbumDetailScreen(
            albumId = "1",
            admobViewModel = null,
            playbackState = playbackState,
            mediaState = mediaState,
            bottomSheetState = state
        )
    }
}
