/*
 * Lists the actions an InformationReactor accepts: Load and StandBy, neither carrying data.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action

sealed class InformationAction: Action {
    object Load: InformationAction()
    object StandBy: InformationAction()
}
