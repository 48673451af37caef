/*
 * Forwards every value of the repository's download-and-register flow into this Double collector,
 * finishing when that flow completes.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun FlowCollector<Double>.emitDownloadAndRegister(
    repository: DownloadRepositoryImpl,
    secretKey: String,
    serialCode: String
) {
    emitAll(
        repository.downloadAndRegister(secretKey, serialCode)
    )
}
