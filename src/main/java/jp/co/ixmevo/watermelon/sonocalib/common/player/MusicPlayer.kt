/*
 * Contract for a music playback engine: transport controls, playing flag and current position.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

interface MusicPlayer {
    val isPlaying: Boolean
    val currentTime: Int

    fun play()
    fun pause()
    fun stop()
    fun seek(position: Int)
}
