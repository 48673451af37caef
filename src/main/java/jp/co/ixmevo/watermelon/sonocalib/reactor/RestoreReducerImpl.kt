/*
 * Turns each restore reaction into a new restore state and writes it to Store, through one handler
 * registered at construction.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

internal class RestoreReducerImpl : ReducerAbst<RestoreReaction>(), RestoreReducer {
    init {
        // Each reaction starts from the current state with isLoading and error cleared, so any
        // reaction other than Loading or Restoring ends loading, and an earlier error disappears
        // on the next reaction.
        register { reaction ->
            val state = Store.restoreStateFlow.value.copy(isLoading = false, error = null)
            // For example, Restoring(0.4) gives isLoading true and progress 0.4, and a following
            // DoneRestore gives isLoading false and progress 1.0; DoneLoadTargets keeps the prior
            // progress.
            when (reaction) {
                is RestoreReaction.Loading -> Store.update(state.copy(isLoading = true))
                is RestoreReaction.Restoring -> Store.update(
                    state.copy(
                        isLoading = true,
                        progress = reaction.progress
                    )
                )
                is RestoreReaction.DoneLoadTargets -> Store.update(
                    state.copy(restoreTargets = reaction.targets)
                )
                is RestoreReaction.DoneRestore -> Store.update(state.copy(progress = 1.0))
                is RestoreReaction.DoneStandBy -> Store.update(state.copy(progress = 0.0))
                is RestoreReaction.Failure -> Store.update(state.copy(error = reaction.error))
            }
        }
    }
}
