/*
 * Sealed base of playback results: a standby-completion signal and a wrapped error.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction

sealed class PlaybackReaction : Reaction {
    object DoneStandBy : PlaybackReaction()
    data class Failure(val error: Throwable) : PlaybackReaction()
}
