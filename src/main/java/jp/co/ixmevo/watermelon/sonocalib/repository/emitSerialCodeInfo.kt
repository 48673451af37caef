/*
 * Relays every value of the repository's serial-code info flow to this collector, suspending until
 * that flow completes.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Any?>.emitSerialCodeInfo(repository: DownloadRepositoryImpl, secretKey: String, serialCode: String
) {
    emitAll(repository.checkSerialCodeInfo(secretKey, serialCode))
}
