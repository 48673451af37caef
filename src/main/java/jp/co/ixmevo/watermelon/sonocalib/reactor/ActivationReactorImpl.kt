/*
 * Turns activation actions into flows of reactions for the reducer. dispatch sends each action to
 * a private builder and wraps the result so that Loading comes first and escaping errors become
 * Failure. Each builder except standBy reads the user's secretKey from the profile flow and passes
 * it to the activation repository. loadContent and activate end with DoneStandBy after their
 * result, and both delay each emission. cancel resets the reactor by submitting StandBy.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.isRegistered
import jp.co.ixmevo.watermelon.sonocalib.error.NetworkError
import jp.co.ixmevo.watermelon.sonocalib.error.ServerError
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReaction.DoneActivate
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReaction.DoneLoadAvailableContents
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReaction.DoneLoadContent
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReaction.DoneStandBy
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReaction.Failure
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationReaction.Loading
import jp.co.ixmevo.watermelon.sonocalib.repository.ActivationRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class ActivationReactorImpl(
    private val activationRepository: ActivationRepository,
    private val authRepository: AuthRepository,
    override val reducer: ActivationReducer,
) : ActivationReactor, ReactorAbst<ActivationAction, ActivationReaction>() {

    override fun dispatch(action: ActivationAction): Flow<ActivationReaction> {
        // Loading is emitted before the chosen flow is collected. The catch sits upstream of
        // onStart, so it handles only errors from the builder and never errors from emitting
        // Loading.
        return when (action) {
            is ActivationAction.LoadAvailableContents -> loadAvailableContents()
            is ActivationAction.LoadContent -> loadContent(action.serialCode)
            is ActivationAction.Activate -> activate(action.serialCode)
            is ActivationAction.StandBy -> standBy()
        }.catch {
            Napier.e("Catch", it)
            emit(Failure(it))
        }.onStart {
            emit(Loading)
        }
    }

    /**
     * Contents the user already registered are dropped, so the reaction lists only the ones still
     * open for activation.
     */
    private fun loadAvailableContents() = authRepository.userProfile()
        .map { it.secretKey }
        .flatMapLatest { activationRepository.availableContents(it) }
        .map { contents -> contents.filterNot { it.isRegistered() } }
        .map { DoneLoadAvailableContents(it) }

    /**
     * A new profile emission cancels the earlier lookup through flatMapLatest. A registered
     * MediaInfo then fails in checkRegistered, while an unregistered one yields DoneLoadContent
     * followed by DoneStandBy.
     */
    private fun loadContent(serialCode: String) = authRepository.userProfile()
        .map { it.secretKey }
        .flatMapLatest { activationRepository.content(it, serialCode) }
        .flatMapLatest { checkRegistered(it) }
        .flatMapLatest {
            flowOf<ActivationReaction>(
                DoneLoadContent(it),
                DoneStandBy,
            )
        }
        .onEach { delay(100) }
        .catch {
            // The InternetOffline and AlreadyRegistered errors keep their type, and any other
            // failure, such as an unknown serial, is rethrown as InvalidSerialCode. dispatch's
            // catch then wraps it in Failure.
            throw when (it) {
                is NetworkError.InternetOffline -> it
                is ActivationError.AlreadyRegistered -> it
                else -> ActivationError.InvalidSerialCode
            }
        }

    /**
     * The secretKey is paired with the activation result so the following availableContents call
     * can reuse it without reading the profile again.
     */
    private fun activate(serialCode: String) = authRepository.userProfile()
        .map { it.secretKey }
        .flatMapLatest { secretKey ->
            activationRepository.activate(secretKey, serialCode)
                .map { Pair(secretKey, it) }
        }

        .flatMapLatest { (secretKey, mediaInfo) ->
            activationRepository.availableContents(secretKey)
                .map { Pair(mediaInfo, it) }
        }
        .flatMapLatest { (mediaInfo, availableContents) ->
            flowOf<ActivationReaction>(
                DoneActivate(
                    mediaInfo,
                    availableContents
                ),
                DoneStandBy,
            )
        }
        .onEach { delay(100) }
        .catch {
            // Both kinds of "already activated" map to UsedSerialCode, and Expired maps to
            // ExpiredSerialCode. Every other error is emitted here as Failure and never reaches
            // dispatch's catch.
            if (it is ServerError) {
                when (it.type) {
                    ServerError.Type.AlreadyActivatedBySameUser, ServerError.Type.AlreadyActivatedByOtherUsers -> {
                        emit(Failure(ActivationError.UsedSerialCode))
                    }
                    ServerError.Type.Expired -> {
                        emit(Failure(ActivationError.ExpiredSerialCode))
                    }
                    else -> {
                        emit(Failure(it))
                    }
                }
            } else {
                emit(Failure(it))
            }
        }

    /**
     * Returns a flow with error [ActivationError.AlreadyRegistered]
     * if the content is already registered.
     */
    private fun checkRegistered(mediaInfo: MediaInfo): Flow<MediaInfo> = flow {
        if (mediaInfo.isRegistered()) {
            throw ActivationError.AlreadyRegistered
        } else {
            emit(mediaInfo)
        }
    }

    /**
     * Emits DoneStandBy only, so through dispatch it appears as Loading followed by DoneStandBy.
     */
    private fun standBy(): Flow<ActivationReaction> = flowOf(DoneStandBy)

    override fun cancel() {
        // The base cancellation runs first, and then a StandBy action is submitted so the state
        // returns to standby.
        super.cancel()
        submit(ActivationAction.StandBy)
    }
}
