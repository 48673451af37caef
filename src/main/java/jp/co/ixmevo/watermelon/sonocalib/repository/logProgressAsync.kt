/*
 * Logs a progress value scaled by 0.95 in a new coroutine on the Default dispatcher, so the caller
 * does not wait for the log write.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun logProgressAsync(progress: Double) {
    CoroutineScope(Dispatchers.Default).launch {
        Napier.d("[DOWNLOAD] ${progress * 0.95}")
    }
}
