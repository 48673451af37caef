/*
 * Results of activation work, which ActivationReducerImpl turns into updates of the activation
 * state in Store.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

sealed class ActivationReaction : Reaction {
    object Loading : ActivationReaction()
    data class DoneLoadAvailableContents(val contents: List<MediaInfo>) : ActivationReaction()
    data class DoneLoadContent(val content: MediaInfo) : ActivationReaction()
    /**
     * Carries the activated item and a refreshed list together, so the reducer sets activated and
     * replaces contents in one update.
     */
    data class DoneActivate(val content: MediaInfo, val contents: List<MediaInfo>) : ActivationReaction()
    object DoneStandBy : ActivationReaction()
    data class Failure(val error: Throwable) : ActivationReaction()
}
