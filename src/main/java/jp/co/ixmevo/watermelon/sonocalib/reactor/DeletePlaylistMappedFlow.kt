/*
 * Presents an untyped source flow as a flow of DoneDeletePlaylist by collecting it through
 * DeletePlaylistMappedCollector.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Input: List
 * Output: DoneDeletePlaylist
 */
class DeletePlaylistMappedFlow(
    private val thisUnsafeTransform: Flow<Any?>,
) : Flow<MediaReaction.DoneDeletePlaylist> {

    /**
     * Each collect call collects the source anew around the caller's collector, and source
     * exceptions propagate unchanged.
     */
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneDeletePlaylist>) {
        thisUnsafeTransform.collect(DeletePlaylistMappedCollector(collector))
    }
}
