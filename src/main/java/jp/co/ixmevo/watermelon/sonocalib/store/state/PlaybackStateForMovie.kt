/*
 * Holds movie playback as an immutable value: the current movie and playing mode, plus a player
 * taken from the Koin-resolved MoviePlayerController unless one is passed in.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayer
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerController
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

data class PlaybackStateForMovie(
    val current: Movie? = null,
    val playingMode: PlaybackState.PlayingMode = PlaybackState.PlayingMode.STOP,
    // Resolved through Koin when no player is given
    val player: MoviePlayer = object : KoinComponent {
        /**
         * copy() reuses the existing player, so this lookup runs again only when a new state is
         * built without a player.
         */
        val player: MoviePlayer = get<MoviePlayerController>().player
    }.player
) {
    val currentPosition: Double
        get() {
            val millis = player.currentTime
            // Divides the player's time by 1000.0, so 2500 gives 2.5.
            return millis / 1000.0
        }

    companion object {
        fun default(): PlaybackStateForMovie = PlaybackStateForMovie()
    }
}
