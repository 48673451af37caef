/*
 * Wraps each upstream playlist list into a DoneReorderSongsOfPlaylist reaction before passing it
 * downstream.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

/**
 * 上流のリストを DoneReorderSongsOfPlaylist に包んで流す
 */
class MediaReactorImplReorderSongsOfPlaylistCollector(
    private val collector: FlowCollector<MediaReaction.DoneReorderSongsOfPlaylist>,
) : FlowCollector<List<Playlist>> {
    /**
     * One reaction per list, empty lists included; downstream errors propagate to the emitter.
     */
    override suspend fun emit(value: List<Playlist>) = collector.emit(MediaReaction.DoneReorderSongsOfPlaylist(value))
}
