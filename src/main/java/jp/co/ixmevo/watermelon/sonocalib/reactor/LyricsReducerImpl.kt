/*
 * Turns each lyrics reaction into a new lyrics state in Store. The handler registered at
 * construction copies the current state, resets its loading flag and error, applies the one change
 * the reaction carries, and writes the result back.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

class LyricsReducerImpl: LyricsReducer, ReducerAbst<LyricsReaction>() {
    init {
        register { reaction ->
            val state = Store.lyricsStateFlow.value.copy(isLoading = false, error = null)
            when(reaction) {
                is LyricsReaction.Loading -> {
                    Store.update(state.copy(isLoading = true))
                }
                is LyricsReaction.DoneLoadCountryCode -> {
                    Store.update(state.copy(countryCode = reaction.countryCode))
                }
                is LyricsReaction.DoneLoadLyrics -> {
                    Store.update(state.copy(lyrics = reaction.lyrics))
                }
                is LyricsReaction.DoneStandBy -> {
                    Store.update(state.copy(lyrics = null))
                }
                is LyricsReaction.DoneSendSpLog -> {
                    Store.update(state)
                }
                is LyricsReaction.Failure -> {
                    Store.update(state.copy(error = reaction.error))
                }
            }
        }
    }
}
