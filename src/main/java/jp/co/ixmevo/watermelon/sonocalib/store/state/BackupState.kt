/*
 * Immutable AppState for a backup: a loading flag, numeric progress, the MediaInfo items to back
 * up and the last error.
 */
package jp.co.ixmevo.watermelon.sonocalib.store.state

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.store.AppState

data class BackupState(
    val isLoading: Boolean = false,
    val progress: Double = 0.0,
    val backupTargets: List<MediaInfo> = emptyList(),
    val error: Throwable? = null
) : AppState {
    companion object {
        /**
         * Progress starts at 0.0 with no targets.
         */
        fun default() = BackupState()
    }
}
