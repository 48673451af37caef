/*
 * Immutable AppState for activation: a loading flag, the target and activated MediaInfo, a content
 * list and the last error; updates come from copy().
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class ActivationState(
    val isLoading: Boolean = false,
    val target: MediaInfo? = null,
    val activated: MediaInfo? = null,
    val contents: List<MediaInfo> = emptyList(),
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * Returns every field at its default: not loading, nulls and an empty list.
         */
        fun default() = ActivationState()
    }
}
