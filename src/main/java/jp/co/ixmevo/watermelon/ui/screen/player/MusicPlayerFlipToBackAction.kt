/*
 * Callable that flips the view and sets CurrentPlayAlbum.isVisible true, the lyrics state false
 * and the current-album state true, the inverse of the state changes in the other two flip
 * actions.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.runtime.MutableState
import com.prinefen.flippable.FlippableController
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum

internal class MusicPlayerFlipToBackAction(
    private val flipController: FlippableController,
    private val enableLyricsState: MutableState<Boolean>,
    private val enableCurrentAlbumState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        flipController.flip()
        CurrentPlayAlbum.isVisible = true
        enableLyricsState.value = false
        enableCurrentAlbumState.value = true
    }
}
