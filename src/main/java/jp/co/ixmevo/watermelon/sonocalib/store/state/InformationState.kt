/*
 * Immutable AppState holding a loading flag, a map of string messages keyed by string, and the
 * last error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class InformationState(
    val isLoading: Boolean = false,
    val messages: Map<String, String> = emptyMap(),
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * Starts not loading, with no messages.
         */
        fun default() = InformationState()
    }
}
