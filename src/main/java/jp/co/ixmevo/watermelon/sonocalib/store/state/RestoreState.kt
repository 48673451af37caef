/*
 * Describes a restore run as an AppState: a loading flag, progress, the media to restore and the
 * last error; default() is idle with no targets.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class RestoreState(
    val isLoading: Boolean = false,
    val progress: Double = 0.0,
    val restoreTargets: List<MediaInfo> = emptyList(),
    val error: Throwable? = null
) : AppState {

    companion object {
        fun default(): RestoreState = RestoreState()
    }
}
