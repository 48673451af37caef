/*
 * Holds app settings as an AppState with a loading flag and an error; default() uses a
 * default-constructed Setting, with no loading and no error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class SettingState(
    val isLoading: Boolean = false,
    val setting: Setting = Setting(),
    val error: Throwable? = null
) : AppState {

    companion object {
        fun default(): SettingState = SettingState()
    }
}
