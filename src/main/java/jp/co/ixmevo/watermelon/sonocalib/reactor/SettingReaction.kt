/*
 * Lists setting outcomes: a loading signal, a loaded or saved Setting, standby, or a failure that
 * carries its Throwable.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.Reaction
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting

sealed class SettingReaction : Reaction {
    object Loading : SettingReaction()

    data class DoneLoad(val setting: Setting) : SettingReaction()
    data class DoneSave(val setting: Setting) : SettingReaction()
    object DoneStandBy : SettingReaction()

    data class Failure(val error: Throwable) : SettingReaction()
}
