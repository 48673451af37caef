/*
 * Maps each download reaction to a new download state in the Store through one handler registered
 * at construction. Each reaction starts from the current state with loading and error cleared,
 * then sets its own fields.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

internal class DownloadReducerImpl : ReducerAbst<DownloadReaction>(), DownloadReducer {
    init {
        register { reaction ->
            val state = Store.downloadStateFlow.value.copy(isLoading = false, error = null)
            when (reaction) {
                is DownloadReaction.Loading -> {
                    Store.update(state.copy(isLoading = true))
                }
                is DownloadReaction.Downloading -> {
                    Store.update(state.copy(isLoading = true, progress = reaction.progress))
                }
                is DownloadReaction.DoneDownload -> {
                    // Completion pins progress at 1.0, unlike stand-by and failure, which reset it
                    // to 0.0.
                    Store.update(state.copy(progress = 1.0))
                }
                is DownloadReaction.DoneStandBy -> {
                    Store.update(state.copy(progress = 0.0))
                }
                is DownloadReaction.Failure -> {
                    // Progress drops to 0.0 together with the error, so a failed download shows no
                    // partial progress.
                    Store.update(state.copy(progress = 0.0, error = reaction.error))
                }
            }
        }
    }
}
