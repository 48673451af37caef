/*
 * Declares listing backup candidates by secret key and backing up one serial code as a flow of
 * Double values.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.flow.Flow

/**
 * データのバックアップ
 */
interface BackupRepository {
    var delegate: BackupDelegate?

    fun backupTargets(secretKey: String): Flow<List<MediaInfo>>

    fun backup(serialCode: String): Flow<Double>
}
