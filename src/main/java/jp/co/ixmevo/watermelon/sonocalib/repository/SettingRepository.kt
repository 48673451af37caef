/*
 * Loads and saves a Setting; save emits a Setting back to the caller.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import kotlinx.coroutines.flow.Flow

interface SettingRepository {
    fun load(): Flow<Setting>
    fun save(setting: Setting): Flow<Setting>
}
