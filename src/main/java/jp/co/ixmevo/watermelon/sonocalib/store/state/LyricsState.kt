/*
 * Immutable AppState for lyrics: a loading flag, an optional country code and lyrics text, and the
 * last error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class LyricsState(
    val isLoading: Boolean = false,
    val countryCode: String? = null,
    val lyrics: String? = null,
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * Both countryCode and lyrics start as null.
         */
        fun default() = LyricsState()
    }
}
