/*
 * Movie playback actions; each is also a PlaybackAction and an Action.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie

sealed class PlaybackActionForMovie: PlaybackAction() {
    data class SetCurrent(val movie: Movie): PlaybackActionForMovie()
    object Play: PlaybackActionForMovie()
    object Pause: PlaybackActionForMovie()
    object Stop: PlaybackActionForMovie()
    /**
     * The position is stored as given, with no range check.
     */
    data class Seek(val position: Int): PlaybackActionForMovie()
}
