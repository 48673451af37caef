/*
 * Wraps each upstream movie list into a DoneLoadMovies reaction before passing it downstream.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

/**
 * 上流のリストを DoneLoadMovies に包んで流す
 */
class MediaReactorImplLoadMoviesCollector(
    private val collector: FlowCollector<MediaReaction.DoneLoadMovies>,
) : FlowCollector<List<Movie>> {
    /**
     * Each list, including an empty one, becomes exactly one reaction.
     */
    override suspend fun emit(value: List<Movie>) = collector.emit(MediaReaction.DoneLoadMovies(value))
}
