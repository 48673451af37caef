/*
 * Exposes an untyped album source as a flow of DoneLoadAlbums by collecting it through
 * LoadAlbumsMappedCollector.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Input: Albums
 * Output: DoneLoadAlbums
 */
class LoadAlbumsMappedFlow(
    private val thisUnsafeTransform: Flow<Any?>,
) : Flow<MediaReaction.DoneLoadAlbums> {

    /**
     * Source exceptions propagate to the caller unchanged.
     */
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneLoadAlbums>) {
        thisUnsafeTransform.collect(LoadAlbumsMappedCollector(collector))
    }
}
