/*
 * Immutable AppState for the hello greeting: a loading flag, the message text and the last error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class HelloState(
    val isLoading: Boolean = false,
    val message: String = "Zzz...",
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * The message starts as "Zzz..." rather than empty.
         */
        fun default() = HelloState()
    }
}
