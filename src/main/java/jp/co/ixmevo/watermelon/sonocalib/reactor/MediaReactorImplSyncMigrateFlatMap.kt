/*
 * For each Unit signal, emits the Media values produced by the repository's migrate() flow.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * 同期の開始ごとにリポジトリの移行を流す
 */
class MediaReactorImplSyncMigrateFlatMap(
    private val reactor: MediaReactorImpl,
) : suspend FlowCollector<Media>.(Unit) -> Unit {
    /**
     * The Unit value is ignored, and emitAll returns only once migrate() completes.
     */
    override suspend fun invoke(collector: FlowCollector<Media>, value: Unit) = collector.emitAll(reactor.mediaRepository.migrate())
}
