/*
 * Actions a backup reactor can receive: load targets, back up under a serial code, or return to
 * standby.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.common.ActionWithSerialCode

sealed class BackupAction : Action {

    object LoadTargets : BackupAction()

    data class Backup(
        override val serialCode: String,
    ) : BackupAction(), ActionWithSerialCode

    object StandBy : BackupAction()
}
