/*
 * Holds music playback as an immutable value: the current song, playing mode, repeat and shuffle
 * settings, and a player taken from the Koin-resolved MusicPlayerController unless one is
 * supplied. By default playback is stopped, repeat is NONE and shuffle is OFF.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayer
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerController
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

data class PlaybackStateForMusic(
    val current: Song? = null,
    val playingMode: PlaybackState.PlayingMode = PlaybackState.PlayingMode.STOP,
    val repeatMode: RepeatMode = RepeatMode.NONE,
    val shuffleMode: ShuffleMode = ShuffleMode.OFF,
    // Resolved through Koin when no player is given
    val player: MusicPlayer = object : KoinComponent {
        val player: MusicPlayer = get<MusicPlayerController>().player
    }.player
) {
    // Read from the player each time it is accessed rather than stored, so equals and copy ignore
    // it.
    val currentPosition: Double
        get() {
            val millis = player.currentTime
            return millis / 1000.0
        }

    companion object {
        fun default(): PlaybackStateForMusic = PlaybackStateForMusic()
    }
}
