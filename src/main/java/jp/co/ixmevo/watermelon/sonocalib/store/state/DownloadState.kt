/*
 * Immutable AppState tracking a download's loading flag, numeric progress and last error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class DownloadState(
    val isLoading: Boolean = false,
    val progress: Double = 0.0,
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * Progress starts at 0.0, not loading.
         */
        fun default() = DownloadState()
    }
}
