/*
 * Declares user-profile operations as flows: fetching from the server with a token, reading the
 * stored copy, and deleting it.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.entity.UserProfile
import kotlinx.coroutines.flow.Flow

interface AuthRepository {
    /**
     * サーバからユーザー情報を取得する
     */
    fun userProfile(token: String): Flow<UserProfile>

    /**
     * 保持しているユーザー情報を取得する
     */
    fun userProfile(): Flow<UserProfile>

    /**
     * ユーザー情報を削除する
     */
    fun deleteUserProfile(): Flow<Unit>
}
