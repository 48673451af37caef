/*
 * Exposes an untyped artist source as a flow of DoneLoadArtists by collecting it through
 * LoadArtistsMappedCollector.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Input: Artists
 * Output: DoneLoadArtists
 */
class LoadArtistsMappedFlow(
    private val thisUnsafeTransform: Flow<Any?>,
) : Flow<MediaReaction.DoneLoadArtists> {

    /**
     * The source is collected once per collect call.
     */
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneLoadArtists>) {
        thisUnsafeTransform.collect(LoadArtistsMappedCollector(collector))
    }
}
