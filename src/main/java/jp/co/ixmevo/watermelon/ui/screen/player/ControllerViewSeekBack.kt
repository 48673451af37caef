/*
 * Callable that seeks the movie back by 10 from the current position, never going below zero.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMovie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

internal class ControllerViewSeekBack(
    private val playbackState: PlaybackState,
    private val playbackReactor: PlaybackReactor?
) : () -> Unit {
    override fun invoke() {
        // Example: position 7.5 gives -2.5, which is clamped to 0.0.
        val pos = (playbackState.movie.currentPosition - 10).coerceAtLeast(0.0)
        // The position is scaled by 1000 and truncated, so 12.34 becomes 12340.
        playbackReactor?.submit(PlaybackActionForMovie.Seek((pos * 1000).toInt()))
    }
}
