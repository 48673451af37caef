/*
 * Connects a MediaSession to a RemoteControllerDelegate.Movie. setup installs a session callback
 * that logs play, pause and seek commands and forwards them to the delegate. The delegate is read
 * on each command, so it can be set or changed after setup, and with none set the commands are
 * only logged.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import android.support.v4.media.session.MediaSessionCompat

class RemoteControllerForMovie(private val mediaSession: MediaSessionCompat) {

    var delegate: RemoteControllerDelegate.Movie? = null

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

            override fun onSeekTo(pos: Long) {
                println("_/_/ [CALLBACK] seek: $pos")
                // Session positions arrive as Long and are narrowed to Int for the delegate.
                delegate?.onSeek(pos.toInt())
            }
        }
        mediaSession.setCallback(callback)
    }

    fun clear() {
    }
}
