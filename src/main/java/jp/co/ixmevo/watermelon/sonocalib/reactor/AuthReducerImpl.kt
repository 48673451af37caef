/*
 * Maps each auth reaction to a new AuthState passed to Store.update, starting from the current
 * state with isLoading false and error null.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState

class AuthReducerImpl : ReducerAbst<AuthReaction>(), AuthReducer {

    init {
        // The reset runs first, so Loading or an old error lasts only until the next reaction;
        // Failure after Loading gives isLoading false.
        register { reaction ->
            val state = Store.authStateFlow.value.copy(
                isLoading = false,
                error = null,
            )

            when (reaction) {
                is AuthReaction.Loading -> Store.update(state.copy(isLoading = true))
                is AuthReaction.DoneFetchUserProfile -> Store.update(state.copy(userProfile = reaction.userProfile))
                is AuthReaction.DoneLoadUserProfile -> Store.update(state.copy(userProfile = reaction.userProfile))
                is AuthReaction.DoneDeleteUserProfile -> Store.update(state.copy(userProfile = UserProfile()))
                is AuthReaction.DoneStandBy -> Store.update(state)
                is AuthReaction.Failure -> Store.update(state.copy(error = reaction.error))
            }
        }
    }
}
