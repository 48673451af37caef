/*
 * Converts each (bytes, number) pair into an Api.DownloadContentResponse, turning the Number into
 * a Double, and passes it downstream.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.api

import kotlinx.coroutines.flow.FlowCollector

class DownloadContentCollector(private val downstream: FlowCollector<Api.DownloadContentResponse>) : FlowCollector<Pair<ByteArray, Number>> {
    override suspend fun emit(value: Pair<ByteArray, Number>) {
        downstream.emit(Api.DownloadContentResponse(value.first, value.second.toDouble()))
    }
}
