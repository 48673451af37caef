/*
 * Callable that sends the flippable view to its front with flipToFront, then clears
 * CurrentPlayAlbum.isVisible, enables the lyrics state and disables the current-album state,
 * matching MusicPlayerFlipHideAlbumAction except for the flip call.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.runtime.MutableState
import com.prinefen.flippable.FlippableController
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum

internal class MusicPlayerFlipToFrontAction(
    private val flipController: FlippableController,
    private val enableLyricsState: MutableState<Boolean>,
    private val enableCurrentAlbumState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        flipController.flipToFront()
        CurrentPlayAlbum.isVisible = false
        enableLyricsState.value = true
        enableCurrentAlbumState.value = false
    }
}
