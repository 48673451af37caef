/*
 * Turns each AuthAction into a flow of AuthReaction by sending it to a private builder that maps
 * repository results to a matching done reaction. dispatch wraps every built flow so that it emits
 * Loading first and, if the upstream throws, logs the error and emits Failure instead of
 * rethrowing. The reducer is only held for the ReactorAbst base and is not called here.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class AuthReactorImpl(
    private val authRepository: AuthRepository,
    override val reducer: AuthReducer
) : ReactorAbst<AuthAction, AuthReaction>(), AuthReactor {

    override fun dispatch(action: AuthAction): Flow<AuthReaction> {
        val flow = when (action) {
            is AuthAction.FetchUserProfile -> fetchUserProfile(action.token)
            is AuthAction.LoadUserProfile -> loadUserProfile()
            is AuthAction.DeleteUserProfile -> deleteUserProfile()
            is AuthAction.StandBy -> standBy()
        }

        // onStart is applied after catch, so Loading comes before any upstream work, and catch
        // ends an action's failing flow with a single Failure.
        return flow.catch { e ->
            Napier.e("Catch", e)
            emit(AuthReaction.Failure(e))
        }.onStart { emit(AuthReaction.Loading) }
    }

    private fun fetchUserProfile(token: String): Flow<AuthReaction> =
        authRepository.userProfile(token).map { AuthReaction.DoneFetchUserProfile(it) }

    private fun loadUserProfile(): Flow<AuthReaction> = authRepository.userProfile()
        .map { AuthReaction.DoneLoadUserProfile(it) }

    /**
     * The 500 ms delay runs before the repository flow is collected, so it comes after the outer
     * Loading emission.
     */
    private fun deleteUserProfile(): Flow<AuthReaction> = authRepository.deleteUserProfile()
        .map { AuthReaction.DoneDeleteUserProfile }
        .onStart { delay(500) }

    /**
     * Touches no repository, so dispatch yields just Loading then DoneStandBy.
     */
    private fun standBy(): Flow<AuthReaction> = flowOf(AuthReaction.DoneStandBy)
}
