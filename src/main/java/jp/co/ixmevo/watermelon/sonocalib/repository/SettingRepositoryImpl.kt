/*
 * Converts between Setting entities and Preference fields through cold flows: load copies nine
 * stored values into a new Setting, and save writes each Setting field back into Preference.
 * Neither method touches Preference until its flow is collected, and each collection repeats the
 * work.
 */
package jp.co.ixmevo.watermelon.sonocalib.repository

import jp.co.ixmevo.watermelon.sonocalib.data.Preference
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SettingRepositoryImpl(private val preference: Preference) : SettingRepository {
    override fun load(): Flow<Setting> {
        // The reads happen inside the flow builder, so each collector gets a fresh snapshot taken
        // when it collects, not when load is called.
        return flow {
            val setting = Setting(
                lastLaunchVersion = preference.lastLaunchVersion,
                mediaMode = preference.mediaMode,
                musicMode = preference.musicMode,
                repeatMode = preference.repeatMode,
                shuffleMode = preference.shuffleMode,
                autoBackup = preference.autoBackup,
                warnLargeFile = preference.warnLargeFile,
                showLyricsGuide = preference.showLyricsGuide,
                skinTheme = preference.skinTheme,
            )
            emit(setting)
        }
    }

    override fun save(setting: Setting): Flow<Setting> {
        return flow {
            preference.lastLaunchVersion = setting.lastLaunchVersion
            preference.mediaMode = setting.mediaMode
            preference.musicMode = setting.musicMode
            preference.repeatMode = setting.repeatMode
            preference.shuffleMode = setting.shuffleMode
            preference.autoBackup = setting.autoBackup
            preference.warnLargeFile = setting.warnLargeFile
            preference.showLyricsGuide = setting.showLyricsGuide
            preference.skinTheme = setting.skinTheme
            // Emits the argument it was given rather than rereading Preference, so downstream sees
            // exactly the values just assigned.
            emit(setting)
        }
    }
}
