/*
 * Wraps an upstream flow of (bytes, Number) pairs so that each collect re-collects upstream
 * through a DownloadContentCollector, yielding DownloadContentResponse values.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadContentFlow(private val upstream: Flow<Pair<ByteArray, Number>>) : Flow<Api.DownloadContentResponse> {
    override suspend fun collect(collector: FlowCollector<Api.DownloadContentResponse>) {
        upstream.collect(DownloadContentCollector(collector))
    }
}
