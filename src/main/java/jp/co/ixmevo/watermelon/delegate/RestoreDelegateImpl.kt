/*
 * Process-wide RestoreDelegate with a settable BackupExecutor slot, initially null, and a
 * restore-completion hook that ignores its arguments.
 */
package jp.co.ixmevo.watermelon.delegate

import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.repository.RestoreDelegate

object RestoreDelegateImpl : RestoreDelegate {
    override var executor: BackupExecutor? = null

    override fun notifyRestoreCompleted(content: MediaInfo, id: String) {}
}
