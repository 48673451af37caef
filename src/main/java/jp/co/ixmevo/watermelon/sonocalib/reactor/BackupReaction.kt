/*
 * Reactions a backup reactor emits: loading, loaded targets, upload progress, finished backup,
 * standby, or a failure carrying the thrown error.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

sealed class BackupReaction : Reaction {

    object Loading : BackupReaction()

    data class DoneLoadTargets(
        val targets: List<MediaInfo>,
    ) : BackupReaction()

    data class Uploading(
        val progress: Double,
    ) : BackupReaction()

    /**
     * DoneBackup carries its own target list, separate from the one in DoneLoadTargets.
     */
    data class DoneBackup(
        val targets: List<MediaInfo>,
    ) : BackupReaction()

    object DoneStandBy : BackupReaction()

    data class Failure(
        val error: Throwable,
    ) : BackupReaction()
}
