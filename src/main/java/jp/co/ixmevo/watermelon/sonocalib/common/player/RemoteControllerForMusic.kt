/*
 * Relays media session transport events (play, pause, next, previous, seek) to a replaceable
 * delegate. Each event is printed to stdout before it is forwarded. setup must run before the
 * session delivers events here, because it installs the callback.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import android.support.v4.media.session.MediaSessionCompat

class RemoteControllerForMusic(private val mediaSession: MediaSessionCompat) {

    /**
     * Read each time a callback fires, so it can be set or swapped after setup; while it is null,
     * events are printed and dropped.
     */
    var delegate: RemoteControllerDelegate.Music? = null

    fun setup() {
        val callback = object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                println("_/_/ [CALLBACK] play")
                delegate?.onPlay()
            }

            override fun onPause() {
                println("_/_/ [CALLBACK] pause")
                delegate?.onPause()
            }

            override fun onSkipToNext() {
                println("_/_/ [CALLBACK] next")
                delegate?.onNext()
            }

            override fun onSkipToPrevious() {
                println("_/_/ [CALLBACK] prev")
                delegate?.onPrev()
            }

            override fun onSeekTo(pos: Long) {
                println("_/_/ [CALLBACK] seek: $pos")
                // The session's Long position is passed to the delegate as an Int.
                delegate?.onSeek(pos.toInt())
            }
        }
        mediaSession.setCallback(callback)
    }

    fun clear() {
        // do nothing.
    }

}
