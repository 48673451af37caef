/*
 * Listener contracts that remote session commands are forwarded to; music adds next and previous
 * to the play, pause and seek that movies get.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

interface RemoteControllerDelegate {

    interface Music {
        fun onPlay()
        fun onPause()
        fun onSeek(position: Int)
        fun onNext()
        fun onPrev()
    }

    interface Movie {
        fun onPlay()
        fun onPause()
        fun onSeek(position: Int)
    }

}
