/*
 * Lists the commands a settings reactor accepts: load settings, save a given Setting, or return to
 * standby.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Action
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting

sealed class SettingAction : Action {
    object Load : SettingAction()
    data class Save(val setting: Setting) : SettingAction()
    object StandBy : SettingAction()
}
