/*
 * Adapts a downstream collector, casting each incoming value to List<Any> and emitting it wrapped
 * in DoneLoadArtists.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

class LoadArtistsMappedCollector<T>(
    private val downstream: FlowCollector<MediaReaction.DoneLoadArtists>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(MediaReaction.DoneLoadArtists(value as List<Any>))
    }
}
