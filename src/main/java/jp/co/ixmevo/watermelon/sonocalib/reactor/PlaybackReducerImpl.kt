/*
 * Routes each playback reaction passed to the handler registered with ReducerAbst. Music and movie
 * reactions go to their own extension handlers, which write Store themselves. For DoneStandBy and
 * Failure, the reducer writes back a copy of the current playback state with no field changed, so
 * Store.update receives the same values.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

class PlaybackReducerImpl(
) : ReducerAbst<PlaybackReaction>(), PlaybackReducer {
    init {
        register { reaction ->
            val state = Store.playbackStateFlow.value.copy()

            when(reaction) {
                is PlaybackReactionForMusic -> {
                    this.handleReactionForMusic(reaction)
                }
                is PlaybackReactionForMovie -> {
                    this.handleReactionForMovie(reaction)
                }

                is PlaybackReaction.DoneStandBy -> {
                    Store.update(state)
                }
                is PlaybackReaction.Failure -> {
                    Store.update(state)
                }
            }
        }
    }
}
