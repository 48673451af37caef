/*
 * Adapts a downstream collector: each incoming value is cast to a list of Playlist and emitted
 * wrapped in DoneDeletePlaylist.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

class DeletePlaylistMappedCollector<T>(
    private val downstream: FlowCollector<MediaReaction.DoneDeletePlaylist>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(MediaReaction.DoneDeletePlaylist(value as List<Playlist>))
    }
}
