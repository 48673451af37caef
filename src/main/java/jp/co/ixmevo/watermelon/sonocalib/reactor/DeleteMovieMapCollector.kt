/*
 * Wraps each received movie list in a DoneDeleteMovie reaction and emits it downstream, one
 * reaction per list, in arrival order.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteMovieMapCollector(private val unsafeFlow: kotlinx.coroutines.flow.FlowCollector<MediaReaction.DoneDeleteMovie>): FlowCollector<List<StoreMovie>> {
  override suspend fun emit(value: List<StoreMovie>) {
    val movies = value
    val reaction = MediaReaction.DoneDeleteMovie(movies)
    unsafeFlow.emit(reaction)
  }
}
