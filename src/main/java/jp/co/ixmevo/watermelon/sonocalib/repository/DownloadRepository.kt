/*
 * Declares downloading a serial code's data as a flow of completion ratios, plus a MediaInfo
 * lookup, with an optional DownloadDelegate attached.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.common.download.DownloadDelegate
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.flow.Flow

/**
 * データのダウンロード
 */
interface DownloadRepository {
    var delegate: DownloadDelegate?

    /**
     * 完了率を返す
     */
    fun download(secretKey: String, serialCode: String): Flow<Double>

    fun mediaInfo(secretKey: String, serialCode: String): Flow<MediaInfo>
}
