/*
 * Reactions an InformationReactor can emit: Loading, DoneLoad with a String-to-String message map,
 * DoneStandBy, and Failure holding the Throwable that occurred.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction

sealed class InformationReaction: Reaction {
    object Loading : InformationReaction()
    data class DoneLoad(val messages: Map<String, String>) : InformationReaction()
    object DoneStandBy: InformationReaction()
    data class Failure(val error: Throwable): InformationReaction()
}
