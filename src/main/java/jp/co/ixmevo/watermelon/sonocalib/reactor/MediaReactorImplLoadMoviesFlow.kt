/*
 * Turns a flow of movie lists into a flow of DoneLoadMovies reactions.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MediaReactorImplLoadMoviesFlow(
    val source: Flow<List<Movie>>,
) : Flow<MediaReaction.DoneLoadMovies> {
    override suspend fun collect(collector: FlowCollector<MediaReaction.DoneLoadMovies>) {
        // Every collect call collects source again through a new wrapping collector.
        source.collect(MediaReactorImplLoadMoviesCollector(collector))
    }
}
