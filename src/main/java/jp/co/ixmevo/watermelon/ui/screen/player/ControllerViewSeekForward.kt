/*
 * Callable that seeks the movie forward by 10, capped at the current movie's duration.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMovie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

internal class ControllerViewSeekForward(
    private val playbackState: PlaybackState,
    private val playbackReactor: PlaybackReactor?
) : () -> Unit {
    override fun invoke() {
        // Example: position 95 with duration 100 gives 100; with no current movie the cap is 0.0,
        // so the seek targets 0.
        val pos = (playbackState.movie.currentPosition + 10).coerceAtMost(playbackState.movie.current?.duration ?: 0.0)
        playbackReactor?.submit(PlaybackActionForMovie.Seek((pos * 1000).toInt()))
    }
}
