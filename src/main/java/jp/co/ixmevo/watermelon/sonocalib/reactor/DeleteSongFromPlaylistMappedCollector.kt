/*
 * Adapts a downstream collector by casting each incoming value to List<Any> and emitting it
 * wrapped in DoneDeleteSongFromPlaylist.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

class DeleteSongFromPlaylistMappedCollector<T>(
    private val downstream: FlowCollector<MediaReaction.DoneDeleteSongFromPlaylist>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(MediaReaction.DoneDeleteSongFromPlaylist(value as List<Any>))
    }
}
