/*
 * Shared controller logic that forwards each transport call to the player and keeps playingMode
 * and the remote controller in step with it. play sets up the remote controller only when leaving
 * STOP, and stop clears it and returns to STOP, so each STOP-to-PLAY cycle runs setup once.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

abstract class MoviePlayerControllerAbst : MoviePlayerController {
    private var _current: Movie? = null
    protected val current: Movie?
        get() = _current
    override var playingMode = PlaybackState.PlayingMode.STOP
    override var onAutoStop: (() -> Unit)? = null
    override var onAutoNext: (() -> Unit)? = null
    abstract override val player: MoviePlayer
    abstract override val remoteController: RemoteControllerForMovie

    override fun setCurrent(movie: Movie?) {
        _current = movie
    }

    override fun play() {
        player.play()
        // Resuming from PAUSE skips setup; for example, STOP→PLAY→PAUSE→PLAY calls setup only
        // once.
        if (playingMode == PlaybackState.PlayingMode.STOP) {
            remoteController.setup()
        }
        playingMode = PlaybackState.PlayingMode.PLAY
    }

    override fun pause() {
        player.pause()
        playingMode = PlaybackState.PlayingMode.PAUSE
    }

    override fun stop() {
        player.stop()
        remoteController.clear()
        playingMode = PlaybackState.PlayingMode.STOP
    }

    override fun seek(position: Int) {
        player.seek(position)
    }

    /**
     * Reads the player directly, so it can differ from playingMode, for example after playback
     * ends on its own.
     */
    override val isPlaying: Boolean
        get() = player.isPlaying
    override val currentTime: Int
        get() = player.currentTime
}
