/*
 * Turns a flow of song lists into a flow of DoneLoadSongs reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaReactorImplLoadSongsFlow(
    val source: Flow<List<Song>>,
) : Flow<MediaReaction.DoneLoadSongs> {
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneLoadSongs>) {
        // Every collect call collects source again through a new wrapping collector.
        source.collect(MediaReactorImplLoadSongsCollector(collector))
    }
}
