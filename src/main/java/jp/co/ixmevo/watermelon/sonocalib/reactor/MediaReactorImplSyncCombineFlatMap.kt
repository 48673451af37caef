/*
 * For each Unit signal, passes the repository's album, artist, song, playlist and movie flows to
 * combineSyncFlows and emits its Media values.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * アルバム・アーティスト・曲・プレイリスト・動画の各一覧をまとめて流す
 */
class MediaReactorImplSyncCombineFlatMap(
    private val reactor: MediaReactorImpl,
) : suspend FlowCollector<Media>.(Unit) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Media>, value: Unit) {
        // All five flows are requested again on each signal, and emitAll returns only when the
        // combined flow completes.
        collector.emitAll(combineSyncFlows(
            reactor.mediaRepository.albums(),
            reactor.mediaRepository.artists(),
            reactor.mediaRepository.songs(),
            reactor.mediaRepository.playlists(),
            reactor.mediaRepository.movies(),
        ))
    }
}
