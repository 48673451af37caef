/*
 * Callable that flips the flippable view, clears CurrentPlayAlbum.isVisible, then sets the lyrics
 * state true and the current-album state false; the state changes match
 * MusicPlayerFlipToFrontAction, but it calls flip() instead of flipToFront().
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.runtime.MutableState
import com.prinefen.flippable.FlippableController
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum

internal class MusicPlayerFlipHideAlbumAction(
    private val flipController: FlippableController,
    private val enableLyricsState: MutableState<Boolean>,
    private val enableCurrentAlbumState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        flipController.flip()
        // The flag is set through the type name, so this value is shared rather than held per
        // instance.
        CurrentPlayAlbum.isVisible = false
        enableLyricsState.value = true
        enableCurrentAlbumState.value = false
    }
}
