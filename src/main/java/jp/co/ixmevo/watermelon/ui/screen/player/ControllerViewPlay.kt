/*
 * Callable that submits a play action to the playback reactor, doing nothing when the reactor is
 * null.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMovie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor

internal class ControllerViewPlay(
    private val playbackReactor: PlaybackReactor?
) : () -> Unit {
    override fun invoke() {
        playbackReactor?.submit(PlaybackActionForMovie.Play)
    }
}
