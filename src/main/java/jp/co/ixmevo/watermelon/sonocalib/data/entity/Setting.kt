/*
 * Holds app settings: playback modes, backup and warning flags, skin and the last launched
 * version.
 */
package jp.co.ixmevo.watermelon.sonocalib.data.entity

import jp.co.ixmevo.watermelon.sonocalib.data.MediaMode
import jp.co.ixmevo.watermelon.sonocalib.data.MusicMode
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme

/**
 * With all defaults, lastLaunchVersion is 0, so Setting() reports isFirstLaunch as true.
 */
data class Setting (
    val lastLaunchVersion: Int = 0,
    val mediaMode: MediaMode = MediaMode.MUSIC,
    val musicMode: MusicMode = MusicMode.ALBUM,
    val repeatMode: RepeatMode = RepeatMode.NONE,
    val shuffleMode: ShuffleMode = ShuffleMode.OFF,
    val autoBackup: Boolean = false,
    val warnLargeFile: Boolean = false,
    val showLyricsGuide: Boolean = true,
    val skinTheme: SkinTheme = SkinTheme.MIKU
) {
    /**
     * Only 0 counts as a first launch, and any stored version, such as 5, gives false.
     */
    val isFirstLaunch: Boolean
        get() = this.lastLaunchVersion == 0
}
