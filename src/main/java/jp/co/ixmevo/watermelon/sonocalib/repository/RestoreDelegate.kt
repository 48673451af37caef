/*
 * Callback contract for restore: it holds an optional backup executor and is notified for each
 * restored media item with its id.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

interface RestoreDelegate {
    var executor: BackupExecutor?
    fun notifyRestoreCompleted(content: MediaInfo, id: String)
}
