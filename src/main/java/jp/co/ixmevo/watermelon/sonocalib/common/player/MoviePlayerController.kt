/*
 * Contract for the layer above MoviePlayer that tracks the current movie and the playing mode,
 * owns a remote controller, and exposes stop and next hooks for callers to set.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

interface MoviePlayerController {
    val player: MoviePlayer
    val remoteController: RemoteControllerForMovie
    var playingMode: PlaybackState.PlayingMode
    val isPlaying: Boolean
    val currentTime: Int
    var onAutoStop: (() -> Unit)?
    var onAutoNext: (() -> Unit)?

    fun setCurrent(movie: Movie?)
    fun play()
    fun pause()
    fun stop()
    fun seek(position: Int)
}
