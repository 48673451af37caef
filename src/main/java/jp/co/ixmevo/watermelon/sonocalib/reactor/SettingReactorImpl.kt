/*
 * Turns each SettingAction into a stream of SettingReaction values for the setting screen. Load
 * and Save map the repository's flows into DoneLoad and DoneSave, and StandBy emits DoneStandBy
 * once. dispatch wraps every stream the same way: Loading comes first, an error becomes Failure,
 * and each emission is delayed.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import jp.co.ixmevo.watermelon.sonocalib.repository.SettingRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class SettingReactorImpl(
    private val settingRepository: SettingRepository,
    override val reducer: SettingReducer,
) : ReactorAbst<SettingAction, SettingReaction>(), SettingReactor {

    /**
     * Loading is always emitted first. If the action's flow throws, it ends with exactly one
     * Failure carrying the exception.
     */
    override fun dispatch(action: SettingAction): Flow<SettingReaction> {
        val result: Flow<SettingReaction> = when (action) {
            is SettingAction.Load -> {
                load()
            }

            is SettingAction.Save -> {
                save(action.setting)
            }

            is SettingAction.StandBy -> {
                standBy()
            }
        }
        // onEach is applied last, so Loading and Failure are also delayed 100 ms, not only the
        // repository results.
        return result
            .catch { e ->
                Napier.e("Catch", e)
                emit(SettingReaction.Failure(e))
            }
            .onStart {
                emit(SettingReaction.Loading)
            }
            .onEach {
                // Delay each emitted reaction by 100 ms
                delay(100.toLong())
            }
    }

    private fun load(): Flow<SettingReaction> {
        val result = settingRepository.load().map { SettingReaction.DoneLoad(it) }
        return result
    }

    private fun save(setting: Setting): Flow<SettingReaction> {
        val result = settingRepository.save(setting = setting).map { SettingReaction.DoneSave(it) }
        return result
    }

    private fun standBy(): Flow<SettingReaction> {
        return flowOf(SettingReaction.DoneStandBy)
    }

}
