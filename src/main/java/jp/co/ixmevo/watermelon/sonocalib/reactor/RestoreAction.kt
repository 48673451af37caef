/*
 * Lists the restore actions: two that carry no data, and Restore, which carries a serial code
 * through ActionWithSerialCode.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.common.ActionWithSerialCode

sealed class RestoreAction : Action {
    object StandBy : RestoreAction()
    object LoadTargets: RestoreAction()
    data class Restore(override val serialCode: String) : RestoreAction(), ActionWithSerialCode
}
