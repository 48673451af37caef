/*
 * Turns restore actions into flows of reactions. Loading targets and restoring both read the
 * secret key from the user profile, call the restore repository with it and map its output to
 * reactions. dispatch wraps each flow so that non-StandBy actions first emit Loading and any
 * thrown error ends as a Failure reaction. cancel submits StandBy after the base cancellation.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.RestoreRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.RestoreRepositoryException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlin.math.roundToInt

class RestoreReactorImpl(
    private val restoreRepository: RestoreRepository,
    private val authRepository: AuthRepository,
    override val reducer: RestoreReducer
) :
    ReactorAbst<RestoreAction, RestoreReaction>(), RestoreReactor {

    override fun dispatch(action: RestoreAction): Flow<RestoreReaction> {
        return when (action) {
            is RestoreAction.LoadTargets -> loadTargets()
            is RestoreAction.Restore -> restore(action.serialCode)
            is RestoreAction.StandBy -> standBy()
        }.catch {
            Napier.e(message = "Catch", throwable = it)
            emit(RestoreReaction.Failure(it))
        }.onStart {
            // StandBy only emits DoneStandBy at once, so it skips Loading; cancel relies on this
            // so that a reset does not report loading.
            if (action !is RestoreAction.StandBy) {
                emit(RestoreReaction.Loading)
            }
        }
    }

    private fun loadTargets(): Flow<RestoreReaction> {
        return authRepository.userProfile()
            .map { it.secretKey }
            .flatMapLatest { secretKey ->
                restoreRepository.restoreTargets(secretKey)
            }
            .map {
                RestoreReaction.DoneLoadTargets(it)
            }
    }

    private fun restore(serialCode: String): Flow<RestoreReaction> {
        return authRepository.userProfile()
            .map { it.secretKey }
            .flatMapLatest { secretKey ->
                restoreRepository.restore(secretKey, serialCode)
            }
            .map { progress ->
                (progress * 100.0).roundToInt() / 100.0
            }
            .distinctUntilChanged()
            .map {
                // Rounded progress of 1.0 or more counts as done, so 0.996 rounds to 1.0 and
                // yields DoneRestore.
                if (it < 1.0) RestoreReaction.Restoring(it) else RestoreReaction.DoneRestore
            }
            .catch {
                // Rethrown errors reach the catch in dispatch and become Failure reactions.
                if (it is RestoreRepositoryException.AlreadyRegistered) throw RestoreException.AlreadyRegistered
                else throw it
            }
    }

    private fun standBy(): Flow<RestoreReaction> {
        return flowOf(RestoreReaction.DoneStandBy)
    }

    override fun cancel() {
        super.cancel()
        // Submitted after super.cancel, so a DoneStandBy reaction follows the cancellation.
        submit(RestoreAction.StandBy)
    }

}
