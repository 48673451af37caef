/*
 * Turns download actions into flows of reactions. A Download action gets the user's secret key,
 * streams download progress rounded to hundredths and maps it to Downloading or DoneDownload
 * reactions. A StandBy action yields DoneStandBy. Every flow from dispatch starts with Loading and
 * turns any uncaught error into Failure. cancel runs the base cancellation, then submits StandBy.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.repository.AuthRepository
import jp.co.ixmevo.watermelon.sonocalib.repository.DownloadRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlin.math.roundToInt

internal class DownloadReactorImpl(
    private val authRepository: AuthRepository,
    private val downloadRepository: DownloadRepository,
    reducer: DownloadReducer
) : ReactorAbst<DownloadAction, DownloadReaction>(), DownloadReactor {

    override val reducer: DownloadReducer = reducer

    override fun dispatch(action: DownloadAction): Flow<DownloadReaction> {
        return when (action) {
            is DownloadAction.Download -> download(action.serialCode)
            is DownloadAction.StandBy -> standBy()
        }.catch { e ->
            Napier.e("Catch", e)
            emit(DownloadReaction.Failure(e))
        }.onStart {
            emit(DownloadReaction.Loading)
        }
    }

    private fun download(serialCode: String): Flow<DownloadReaction> {
        // With flatMapLatest, a new profile emission cancels the running download and starts again
        // with the new secret key.
        return authRepository.userProfile()
            .map { it.secretKey }
            .flatMapLatest { secretKey ->
                downloadRepository.download(secretKey, serialCode)
            }
            .map { it.times(100.0).roundToInt() / 100.0 }
            .distinctUntilChanged()
            .map { progress ->
                if (progress < 1.0) {
                    // Rounding means 0.456 reports as 0.46, and distinctUntilChanged drops
                    // repeats. 0.996 rounds to 1.0, so it gives DoneDownload instead.
                    DownloadReaction.Downloading(progress)
                } else {
                    DownloadReaction.DoneDownload
                }
            }
            .catch { e ->
                Napier.w("Catch", e)
                // Only a user interruption is absorbed, as DoneStandBy. Other errors are rethrown
                // and reach dispatch's outer catch as Failure.
                when (e) {
                    is DownloadException.InterruptedByUserException -> emit(DownloadReaction.DoneStandBy)
                    else -> throw e
                }
            }
    }

    private fun standBy(): Flow<DownloadReaction> {
        return flowOf(DownloadReaction.DoneStandBy)
    }

    override fun cancel() {
        super.cancel()
        submit(DownloadAction.StandBy)
    }

}
