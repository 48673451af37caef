/*
 * Callable taking a fraction and seeking to that share of the current movie's duration.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMovie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

internal class ControllerViewSeekToFraction(
    private val playbackState: PlaybackState,
    private val playbackReactor: PlaybackReactor?
) : (Float) -> Unit {
    override fun invoke(f: Float) {
        // Without a current movie the call returns early and submits nothing.
        val m = playbackState.movie.current ?: return
        val duration = m.duration
        // Example: duration 200 and f 0.25 give a seek to 50000.
        playbackReactor?.submit(PlaybackActionForMovie.Seek((duration * 1000 * f).toInt()))
    }
}
