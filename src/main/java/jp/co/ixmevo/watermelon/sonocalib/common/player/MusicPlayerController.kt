/*
 * Contract for a music controller that manages a song queue with shuffle and repeat modes on top
 * of MusicPlayer. It also owns a music remote controller and exposes stop, pause and next hooks
 * for callers to set, and next and prev return a nullable Song.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

interface MusicPlayerController {
    val player: MusicPlayer
    val remoteController: RemoteControllerForMusic
    var queue: List<Song>
    var shuffleMode: ShuffleMode
    var repeatMode: RepeatMode
    var playingMode: PlaybackState.PlayingMode
    val isPlaying: Boolean
    val currentTime: Int
    var onAutoStop: (() -> Unit)?
    var onAutoPause: (() -> Unit)?
    var onAutoNext: (() -> Unit)?

    fun setCurrent(song: Song?)
    fun shuffle(mode: ShuffleMode)
    fun play()
    fun pause()
    fun stop()
    fun next(): Song?
    fun prev(): Song?
    fun seek(position: Int)
}
