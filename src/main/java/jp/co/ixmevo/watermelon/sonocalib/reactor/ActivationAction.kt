/*
 * Requests the activation flow can be given; LoadContent and Activate carry a serial code through
 * ActionWithSerialCode, while LoadAvailableContents and StandBy carry no data.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.common.ActionWithSerialCode

sealed class ActivationAction : Action {
    object LoadAvailableContents : ActivationAction()
    data class LoadContent(override val serialCode: String) : ActivationAction(), ActionWithSerialCode
    data class Activate(override val serialCode: String) : ActivationAction(), ActionWithSerialCode
    object StandBy : ActivationAction()
}
