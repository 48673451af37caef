/*
 * Movie-specific playback results extending PlaybackReaction, as Done cases, some carrying the
 * movie, player or seek position.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayer
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie

sealed class PlaybackReactionForMovie : PlaybackReaction() {
    data class DoneSetCurrent(val movie: Movie) : PlaybackReactionForMovie()
    data class DonePlay(val player: MoviePlayer) : PlaybackReactionForMovie()
    object DonePause : PlaybackReactionForMovie()
    object DoneStop : PlaybackReactionForMovie()
    data class DoneSeek(val position: Int) : PlaybackReactionForMovie()
    /**
     * Distinct from the inherited PlaybackReaction.Failure, so a `when` must name the intended
     * one.
     */
    data class Failure(val error: Throwable) : PlaybackReactionForMovie()
}
