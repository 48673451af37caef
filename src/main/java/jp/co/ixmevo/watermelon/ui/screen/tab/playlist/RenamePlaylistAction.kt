/*
 * Stores this playlist in the shared nullable rename-dialog state, replacing any playlist already
 * held there, so code observing that state can react.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.runtime.MutableState

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist

/* compiled from: PlaylistScreen.kt */
internal class RenamePlaylistAction(
    private val playlist: Playlist,
    private val showRenameDialogDelegate: MutableState<Playlist?>,
) : () -> Unit {

    override fun invoke() {
        showRenameDialogDelegate.value = playlist
    }
}
