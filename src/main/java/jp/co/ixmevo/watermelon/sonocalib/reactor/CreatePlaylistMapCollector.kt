/*
 * Wraps each received playlist list in a DoneCreatePlaylist reaction and emits it downstream, one
 * reaction per list, in arrival order.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector

internal class CreatePlaylistMapCollector(private val unsafeFlow: kotlinx.coroutines.flow.FlowCollector<MediaReaction.DoneCreatePlaylist>): FlowCollector<List<StorePlaylist>> {
  override suspend fun emit(value: List<StorePlaylist>) {
    val playlists = value
    val reaction = MediaReaction.DoneCreatePlaylist(playlists)
    unsafeFlow.emit(reaction)
  }
}
