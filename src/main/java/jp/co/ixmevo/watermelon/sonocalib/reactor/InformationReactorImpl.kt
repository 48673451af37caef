/*
 * Turns each information action into a flow of reactions. dispatch picks the flow for the action,
 * then wraps it so Loading is emitted first and any exception that reaches the outer catch is
 * logged and emitted as Failure. load reads the user profile's secretKey, asks the information
 * repository for the server's messages, and wraps them in DoneLoad.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.InformationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class InformationReactorImpl(
    private val authRepository: AuthRepository,
    private val informationRepository: InformationRepository,
    override val reducer: InformationReducer
): ReactorAbst<InformationAction, InformationReaction>(), InformationReactor {
    override fun dispatch(action: InformationAction): Flow<InformationReaction> {
        val flow = when(action) {
            is InformationAction.Load -> load()
            is InformationAction.StandBy -> standBy()
        }
        // onStart is applied after catch, so subscribers always receive Loading before any result
        // or Failure; catch only sees exceptions thrown upstream of it.
        return flow.catch {
            Napier.e("Catch", it)
            emit(InformationReaction.Failure(it))
        }.onStart {
            emit(InformationReaction.Loading)
        }
    }

    private fun load(): Flow<InformationReaction> {
        return authRepository
            .userProfile()
            .map { it.secretKey }
            .flatMapLatest { informationRepository.serverInformation(it) }
            .map<Map<String, String>, InformationReaction> { InformationReaction.DoneLoad(it) }
            .catch {
                // Only a ServiceUnavailable ServerError becomes a visible failure
                // (UnderMaintenance); every other error turns into DoneLoad with an empty map, so
                // the screen shows no messages instead of an error.
                if (it is ServerError) {
                    when (it.type) {
                        ServerError.Type.ServiceUnavailable -> emit(InformationReaction.Failure(InformationError.UnderMaintenance))
                        else -> emit(InformationReaction.DoneLoad(emptyMap()))
                    }
                } else {
                    emit(InformationReaction.DoneLoad(emptyMap()))
                }

            }
    }

    private fun standBy(): Flow<InformationReaction> {
        return flowOf(
            InformationReaction.DoneStandBy
        )
    }
}
