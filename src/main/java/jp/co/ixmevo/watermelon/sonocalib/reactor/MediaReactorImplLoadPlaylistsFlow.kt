/*
 * Turns a flow of playlist lists into a flow of DoneLoadPlaylists reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaReactorImplLoadPlaylistsFlow(
    val source: Flow<List<Playlist>>,
) : Flow<MediaReaction.DoneLoadPlaylists> {
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneLoadPlaylists>) {
        // Every collect call collects source again through a new wrapping collector.
        source.collect(MediaReactorImplLoadPlaylistsCollector(collector))
    }
}
