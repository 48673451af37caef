/*
 * Wraps each received album list in a DoneDeleteAlbum reaction and emits it downstream, one
 * reaction per list, in arrival order.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteAlbumMapCollector(private val unsafeFlow: kotlinx.coroutines.flow.FlowCollector<MediaReaction.DoneDeleteAlbum>): FlowCollector<List<StoreAlbum>> {
  override suspend fun emit(value: List<StoreAlbum>) {
    val albums = value
    val reaction = MediaReaction.DoneDeleteAlbum(albums)
    unsafeFlow.emit(reaction)
  }
}
