/*
 * Exposes a flow of nullable lists as DoneDeleteSongFromPlaylist events by routing collection
 * through DeleteSongFromPlaylistMappedCollector.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeleteSongFromPlaylistMappedFlow(
    private val thisUnsafeTransform: Flow<List<Any>?>,
) : Flow<MediaReaction.DoneDeleteSongFromPlaylist> {

    /**
     * Each collect call collects the source again with a fresh wrapper around the caller's
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneDeleteSongFromPlaylist>) {
        thisUnsafeTransform.collect(DeleteSongFromPlaylistMappedCollector(collector))
    }
}
