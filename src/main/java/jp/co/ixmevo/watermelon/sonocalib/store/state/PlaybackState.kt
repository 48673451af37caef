/*
 * Groups music and movie playback state into one AppState, each starting from its own default;
 * PlayingMode lists play, pause and stop.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class PlaybackState(
    val music: PlaybackStateForMusic = PlaybackStateForMusic.default(),
    val movie: PlaybackStateForMovie = PlaybackStateForMovie.default()
) : AppState {
    enum class PlayingMode { PLAY, PAUSE, STOP }

    companion object {
        fun default() = PlaybackState()
    }
}
