/*
 * Adapts a downstream collector, casting each incoming value to a list and emitting it wrapped in
 * DoneLoadAlbums.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

class LoadAlbumsMappedCollector<T>(
    private val downstream: FlowCollector<MediaReaction.DoneLoadAlbums>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(MediaReaction.DoneLoadAlbums(value as List<Any?>))
    }
}
