/*
 * Wraps each upstream song list into a DoneLoadSongs reaction before passing it downstream.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

/**
 * 上流のリストを DoneLoadSongs に包んで流す
 */
class MediaReactorImplLoadSongsCollector(
    private val collector: FlowCollector<MediaReaction.DoneLoadSongs>,
) : FlowCollector<List<Song>> {
    /**
     * Each list, including an empty one, becomes exactly one reaction.
     */
    override suspend fun emit(value: List<Song>) = collector.emit(MediaReaction.DoneLoadSongs(value))
}
