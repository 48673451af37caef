/*
 * Turns a flow of playlist lists into DoneCreatePlaylist reactions; each collect call subscribes
 * to the source through a new CreatePlaylistMapCollector, so work starts only when collected.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CreatePlaylistMapFlow(private val unsafeTransformInlined: kotlinx.coroutines.flow.Flow<List<StorePlaylist>>): Flow<MediaReaction.DoneCreatePlaylist> {
  override suspend fun collect(collector: FlowCollector<MediaReaction.DoneCreatePlaylist>) {
    unsafeTransformInlined.collect(CreatePlaylistMapCollector(collector))
  }
}
