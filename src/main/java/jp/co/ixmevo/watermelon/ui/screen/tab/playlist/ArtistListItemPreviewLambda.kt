package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.Composable

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist

/* compiled from: PlaylistScreen.kt */
internal class ArtistListItemPreviewLambda(private val playlist: Playlist) {

    /**
     * Renders one row for the given playlist; the trailing lambda passed here is empty.
     */
    @Composable
    operator fun invoke() {
        // The click handler keeps PlaylistListItem's default
        PlaylistListItem(playlist) {}
    }
}
