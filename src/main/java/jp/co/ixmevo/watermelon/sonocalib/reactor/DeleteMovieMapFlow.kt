/*
 * Turns a flow of movie lists into DoneDeleteMovie reactions; each collect call subscribes to the
 * source through a new DeleteMovieMapCollector, so work starts only when collected.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteMovieMapFlow(private val unsafeTransformInlined: kotlinx.coroutines.flow.Flow<List<StoreMovie>>): Flow<MediaReaction.DoneDeleteMovie> {
  override suspend fun collect(collector: FlowCollector<MediaReaction.DoneDeleteMovie>) {
    unsafeTransformInlined.collect(DeleteMovieMapCollector(collector))
  }
}
