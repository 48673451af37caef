/*
 * Applies each information reaction to the shared Store's information state. The handler is
 * registered at construction, and each reaction replaces the whole state with an updated copy.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.InformationState

class InformationReducerImpl: ReducerAbst<InformationReaction>(), InformationReducer {
    init {
        this.register {
            // Each reaction starts from the current state with isLoading and error cleared. For
            // example, DoneLoad after Loading leaves isLoading false and removes an earlier error.
            val state: InformationState = Store.informationStateFlow.value.copy(isLoading = false, error = null)
            when(it) {
                is InformationReaction.Loading -> {
                    Store.update(state.copy(isLoading = true))
                }
                is InformationReaction.DoneLoad -> {
                    Store.update(state.copy(messages = it.messages))
                }
                is InformationReaction.DoneStandBy -> {
                    Store.update(state.copy(messages = mapOf()))
                }
                is InformationReaction.Failure -> {
                    Store.update(state.copy(error = it.error))
                }
            }
        }
    }
}
