/*
 * Registers a single handler that builds a new setting view state for each SettingReaction and
 * passes it to Store.update. Each reaction starts from the current state value with isLoading
 * reset to false and error reset to null. Only the fields that reaction owns are then set.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

@Suppress("DEPRECATION")
class SettingReducerImpl() : ReducerAbst<SettingReaction>(), SettingReducer {

    init {
        register {reaction ->
            val view = Store.settingStateFlow.value.copy(
                isLoading = false,
                error = null,
            )
            when (reaction) {
                is SettingReaction.Loading -> {
                    val newView = view.copy(
                        isLoading = true
                    )
                    Store.update(newView)
                }

                is SettingReaction.DoneLoad -> {
                    val newView = view.copy(
                        setting = reaction.setting,
                    )
                    Store.update(newView)
                }

                is SettingReaction.DoneSave -> {
                    val newView = view.copy(
                        setting = reaction.setting,
                    )
                    Store.update(newView)
                }

                is SettingReaction.DoneStandBy -> {
                    // StandBy changes only the reset flags and keeps the current setting.
                    Store.update(view)
                }

                is SettingReaction.Failure -> {
                    val newView = view.copy(
                        error = reaction.error
                    )
                    Store.update(newView)
                }
            }
        }
    }
}
