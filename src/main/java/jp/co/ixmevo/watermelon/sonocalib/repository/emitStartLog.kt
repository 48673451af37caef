/*
 * Writes a debug log marking the download start, then emits progress 0.0.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Double>.emitStartLog() {
    Napier.d("[DOWNLOAD] 🏁START🏁")
    emit(0.0)
}
