/*
 * Streams each playlist list from the repository into the collector until that flow completes; the
 * Unit input is ignored.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class DeletePlaylistFlatMapLatest(val reactor: MediaReactorImpl) {
    suspend operator fun invoke(it: FlowCollector<List<StorePlaylist>>, input: Unit) {
        return it.emitAll(reactor.mediaRepository.playlists())
    }
}
