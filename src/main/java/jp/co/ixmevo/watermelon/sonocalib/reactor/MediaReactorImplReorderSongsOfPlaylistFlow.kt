/*
 * Turns a flow of playlist lists into a flow of DoneReorderSongsOfPlaylist reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaReactorImplReorderSongsOfPlaylistFlow(
    val source: Flow<List<Playlist>>,
) : Flow<MediaReaction.DoneReorderSongsOfPlaylist> {
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneReorderSongsOfPlaylist>) {
        // Every collect call collects source again through a new wrapping collector.
        source.collect(MediaReactorImplReorderSongsOfPlaylistCollector(collector))
    }
}
