/*
 * Wraps a single MediaPlayer. play, pause and stop forward to it and then notify the optional
 * Callback, while seek forwards with no notification. The MediaPlayer is exposed so that the
 * controller can load sources and attach a completion listener.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import android.media.MediaPlayer

class MusicPlayerImpl: MusicPlayer {
    private var callback: Callback? = null

    override val currentTime: Int get() = mediaPlayer.currentPosition

    override val isPlaying: Boolean get() = mediaPlayer.isPlaying
    val mediaPlayer = MediaPlayer()

    override fun play() {
        mediaPlayer.start()
        callback?.onPlay()
    }
    override fun pause() {
        mediaPlayer.pause()
        callback?.onPause()
    }
    override fun stop() {
        mediaPlayer.stop()
        callback?.onStop()
    }
    override fun seek(position: Int) {
        mediaPlayer.seekTo(position)
    }

    /**
     * Only one callback is kept, and setting a new one replaces the old.
     */
    fun setCallback(callback: Callback) { this.callback = callback }
    abstract class Callback {
            open fun onPlay() {}
            open fun onPause() {}
            open fun onStop() {}
    }
}
