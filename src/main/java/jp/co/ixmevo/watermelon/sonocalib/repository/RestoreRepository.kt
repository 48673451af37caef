/*
 * Declares restore: listing the restorable media for a secret key, then restoring with a serial
 * code while emitting progress, with an optional delegate for callbacks.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.flow.Flow

interface RestoreRepository {
    var delegate: RestoreDelegate?

    fun restoreTargets(secretKey: String): Flow<List<MediaInfo>>
    /**
     * Progress is reported as Double values.
     */
    fun restore(secretKey: String, serialCode: String): Flow<Double>
}
