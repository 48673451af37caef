/*
 * Turns each backup reaction into a new backup state written to the Store. The one handler
 * registered at construction reads the current backup state, clears loading and error, then
 * applies the fields for the reaction.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

internal class BackupReducerImpl : ReducerAbst<BackupReaction>(), BackupReducer {
    init {
        register { reaction ->
            val state = Store.backupStateFlow.value.copy(isLoading = false, error = null)
            when (reaction) {
                is BackupReaction.Loading -> {
                    Store.update(state.copy(isLoading = true))
                }
                is BackupReaction.DoneLoadTargets -> {
                    Store.update(state.copy(backupTargets = reaction.targets))
                }
                is BackupReaction.Uploading -> {
                    Store.update(state.copy(isLoading = true, progress = reaction.progress))
                }
                is BackupReaction.DoneBackup -> {
                    // Finishing a backup and standing by both reset progress to 0.0, so a finished
                    // backup shows no progress.
                    Store.update(state.copy(progress = 0.0))
                }
                is BackupReaction.DoneStandBy -> {
                    Store.update(state.copy(progress = 0.0))
                }
                is BackupReaction.Failure -> {
                    Store.update(state.copy(error = reaction.error))
                }
            }
        }
    }
}
