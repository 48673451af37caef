/*
 * Lists the restore outcomes that RestoreReducerImpl maps onto the stored restore state: loading,
 * progress, loaded targets, completion, standby or failure.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

sealed class RestoreReaction : Reaction {
    object Loading : RestoreReaction()
    data class Restoring(val progress: Double) : RestoreReaction()

    data class DoneLoadTargets(val targets: List<MediaInfo>) : RestoreReaction()
    object DoneRestore : RestoreReaction()
    object DoneStandBy : RestoreReaction()

    data class Failure(val error: Throwable) : RestoreReaction()
}
