/*
 * Turns each activation reaction into a new activation state in Store. The registered handler
 * reads the current state, clears loading and error, then overlays only the fields that reaction
 * names. Any field a reaction does not name keeps its previous value.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

class ActivationReducerImpl : ReducerAbst<ActivationReaction>(), ActivationReducer {
    init {
        register {
            // Reads one snapshot per reaction, so values set by earlier reactions, such as
            // contents, carry over unless a branch below overwrites them.
            Store.activationStateFlow.value.let { s ->
                // Every reaction starts from a non-loading state without a previous error
                val newState = s.copy(
                    isLoading = false,
                    error = null
                )
                // DoneStandBy clears target and activated but keeps contents, while Failure keeps
                // target and contents and only adds the error.
                when (it) {
                    is ActivationReaction.Loading -> Store.update(newState.copy(
                        isLoading = true
                    ))
                    is ActivationReaction.DoneLoadAvailableContents -> Store.update(newState.copy(
                        isLoading = false,
                        contents = it.contents
                    ))
                    is ActivationReaction.DoneLoadContent -> Store.update(newState.copy(
                        isLoading = false,
                        target = it.content
                    ))
                    is ActivationReaction.DoneStandBy -> Store.update(newState.copy(
                        target = null,
                        activated = null
                    ))
                    is ActivationReaction.DoneActivate -> Store.update(newState.copy(
                        activated = it.content,
                        contents = it.contents
                    ))
                    is ActivationReaction.Failure -> Store.update(newState.copy(
                        error = it.error
                    ))
                }
            }
        }
    }
}
