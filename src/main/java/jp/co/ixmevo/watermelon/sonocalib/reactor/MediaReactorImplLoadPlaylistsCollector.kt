/*
 * Wraps each upstream playlist list into a DoneLoadPlaylists reaction before passing it
 * downstream.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

/**
 * 上流のリストを DoneLoadPlaylists に包んで流す
 */
class MediaReactorImplLoadPlaylistsCollector(
    private val collector: FlowCollector<MediaReaction.DoneLoadPlaylists>,
) : FlowCollector<List<Playlist>> {
    /**
     * Each list, including an empty one, becomes exactly one reaction.
     */
    override suspend fun emit(value: List<Playlist>) = collector.emit(MediaReaction.DoneLoadPlaylists(value))
}
