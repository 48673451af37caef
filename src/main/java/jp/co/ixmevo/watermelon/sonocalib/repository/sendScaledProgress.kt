package jp.co.ixmevo.watermelon.sonocalib.repository

import kotlinx.coroutines.channels.ProducerScope

/**
 * Logs, then sends the scaled value, e.g. input 0.4 is sent as 0.38.
 */
private suspend fun ProducerScope<Double>.sendScaledProgress(progress: Double) {
    logProgressAsync(progress)
    // Download progress is reported in the range 0..0.95
    send(progress * 0.95)
}
