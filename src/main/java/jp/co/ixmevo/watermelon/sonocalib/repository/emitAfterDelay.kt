/*
 * Suspends the collector for 500 ms, then emits a single Unit.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Unit>.emitAfterDelay() {
    delay(500)
    emit(Unit)
}
