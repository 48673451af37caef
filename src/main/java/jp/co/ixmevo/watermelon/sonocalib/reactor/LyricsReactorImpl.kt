/*
 * Turns each lyrics action into a flow of reactions by calling the repository and mapping each
 * value it emits to a result reaction. Through dispatch, collectors first receive Loading, then
 * the mapped results, and a Failure if the action's flow throws.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.repository.LyricsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class LyricsReactorImpl(
    private val lyricsRepository: LyricsRepository,
    override val reducer: LyricsReducer,
) : LyricsReactor, ReactorAbst<LyricsAction, LyricsReaction>() {
    override fun dispatch(action: LyricsAction): Flow<LyricsReaction> {
        return when (action) {
            is LyricsAction.LoadCountryCode -> loadCountryCode()
            is LyricsAction.LoadLyrics -> loadLyrics(action.title, action.artist, action.album)
            is LyricsAction.SendSpLog -> sendSpLog(action.title, action.artist, action.album)
            is LyricsAction.StandBy -> standBy()
        }.catch {
            // 例外時
            Napier.e("Catch", it)
            // Only exceptions thrown by the action's flow above reach here; the flow then
            // completes after emitting Failure.
            emit(LyricsReaction.Failure(it))
        }.onStart {
            // 処理前にloadingを返す
            emit(LyricsReaction.Loading)
        }
    }

    private fun loadCountryCode(): Flow<LyricsReaction> {
        // Each country code the repository emits becomes its own DoneLoadCountryCode reaction.
        return lyricsRepository.countryCode().map {
            LyricsReaction.DoneLoadCountryCode(it)
        }
    }

    private fun loadLyrics(title: String, artist: String, album: String): Flow<LyricsReaction> {
        return lyricsRepository.lyrics(title, artist, album).map {
            LyricsReaction.DoneLoadLyrics(it)
        }
    }

    private fun sendSpLog(title: String, artist: String, album: String): Flow<LyricsReaction> {
        // Log errors are swallowed here, so dispatch emits no Failure for them, and a failed send
        // yields only Loading.
        return lyricsRepository.log(title, artist, album).map {
            LyricsReaction.DoneSendSpLog
        }.onEach {
            // 成功
        }.catch {
            // 失敗：何もしない
        }
    }

    private fun standBy(): Flow<LyricsReaction> {
        // Emits a single DoneStandBy without touching the repository.
        return flowOf(LyricsReaction.DoneStandBy)
    }
}
