/*
 * Streams each album list from the repository into the collector until that flow completes; the
 * Unit input is ignored.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class DeleteAlbumFlatMapLatest(val reactor: MediaReactorImpl) {
    suspend operator fun invoke(it: FlowCollector<List<StoreAlbum>>, input: Unit) {
        return it.emitAll(reactor.mediaRepository.albums())
    }
}
