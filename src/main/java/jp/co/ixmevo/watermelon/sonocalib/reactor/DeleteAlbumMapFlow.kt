/*
 * Turns a flow of album lists into DoneDeleteAlbum reactions; each collect call subscribes to the
 * source through a new DeleteAlbumMapCollector, so work starts only when collected.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeleteAlbumMapFlow(private val unsafeTransformInlined: kotlinx.coroutines.flow.Flow<List<StoreAlbum>>): Flow<MediaReaction.DoneDeleteAlbum> {
  override suspend fun collect(collector: FlowCollector<MediaReaction.DoneDeleteAlbum>) {
    unsafeTransformInlined.collect(DeleteAlbumMapCollector(collector))
  }
}
