/*
 * Declares flow-returning operations keyed by a user's secret key: listing the user's contents,
 * checking one content by serial code, and activating a serial code.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.flow.Flow

interface ActivationRepository {

    /**
     * ユーザーのコンテンツ情報を取得
     */
    fun availableContents(secretKey: String): Flow<List<MediaInfo>>

    /**
     * 指定されたコンテンツがユーザーに登録されているかを取得する
     */
    fun content(secretKey: String, serialCode: String): Flow<MediaInfo>

    /**
     * シリアルコードを有効化する
     */
    fun activate(secretKey: String, serialCode: String): Flow<MediaInfo>
}
