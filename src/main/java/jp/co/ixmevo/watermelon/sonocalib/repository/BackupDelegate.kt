/*
 * Exposes an optional, replaceable BackupExecutor to whatever holds the delegate.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.common.BackupExecutor

interface BackupDelegate {
    var executor: BackupExecutor?
}
