/*
 * Implements MoviePlayer with a currentTime fixed at 60000, so anything reading the position from
 * this player always gets that same value.
 */
package jp.co.ixmevo.watermelon.ui.preview

import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayer

class PreviewMoviePlayer: MoviePlayer {
    override val isPlaying: Boolean
        get() = TODO("Not yet implemented")

    /**
     * Assigned once at construction and never updated by any member here.
     */
    override val currentTime: Int = 60000

    override fun play() {
        TODO("Not yet implemented")
    }

    override fun pause() {
        TODO("Not yet implemented")
    }

    override fun stop() {
        TODO("Not yet implemented")
    }

    override fun seek(position: Int) {
        TODO("Not yet implemented")
    }
}
