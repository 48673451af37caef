/*
 * Forwards the repository's large-file check flow into a nullable Any collector, passing a fixed
 * byte count along with the key and serial code.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Any?>.emitLargeFile(repository: DownloadRepositoryImpl, secretKey: String, serialCode: String
) {
    // 104857600 bytes = 100 MiB
    emitAll(repository.checkLargeFile(secretKey, serialCode, 104857600))
}
