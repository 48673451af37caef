/*
 * Holds one process-wide, settable BackupExecutor slot for BackupDelegate, empty (null) until
 * assigned.
 */
package jp.co.ixmevo.watermelon.delegate

import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor
import jp.co.ixmevo.watermelon.sonocalib.repository.BackupDelegate

object BackupDelegateImpl : BackupDelegate {
    override var executor: BackupExecutor? = null
}
