/*
 * For each Unit signal, emits every playlist list from the repository's playlists() flow.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * 並べ替え完了ごとにプレイリスト一覧を流し直す
 */
class MediaReactorImplReorderSongsOfPlaylistFlatMap(
    private val reactor: MediaReactorImpl,
) : suspend FlowCollector<List<Playlist>>.(Unit) -> Unit {
    /**
     * The Unit value is ignored, and emitAll returns only once the playlists flow completes.
     */
    override suspend fun invoke(collector: FlowCollector<List<Playlist>>, value: Unit) = collector.emitAll(reactor.mediaRepository.playlists())
}
